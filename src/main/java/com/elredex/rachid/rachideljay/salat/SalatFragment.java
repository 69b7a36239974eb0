/*
 * Shows one page of five times, a date and, on one page, a live countdown, all parsed from a
 * space-separated string returned by Horaires. The page value "v" set by newInstance decides which
 * Horaires call feeds the page, and only v == 3 gets the animated highlight, countdown text,
 * checkboxes and minute arrows. onCreateView must bind every view before onStart calls maj, which
 * redraws the page from scratch each time. Checkbox states and minute values live in the public
 * static arrays t_alarm and t_avance, which onClick writes and maj reads back, so every instance
 * of the class shares them.
 */
package com.elredex.rachid.rachideljay.salat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elredex.rachid.rachideljay.R;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

/**
 * One listener handles both the five checkboxes and the ten arrow images; onClick tells them apart
 * only by view id.
 */
public class SalatFragment extends Fragment implements View.OnClickListener{
    private TextView maghrebTv,fejrTv,dohrTv,asrTv,ichaTv;
    private  ImageView av_bg_1,av_bg_2,av_bg_3,av_bg_4,av_bg_5,av_bd_1,av_bd_2,av_bd_3,av_bd_4,av_bd_5;
    /**
     * Minute values shown in tvAv1..tvAv5, index i for row i+1; being static, they outlive the
     * views and are redrawn into them by avMaj.
     */
    public static int[] t_avance={0,0,0,0,0};
    /**
     * Per-row checkbox state, 1 for checked and 0 otherwise, written by onClick and applied by
     * alarmCbMaj.
     */
    public static int[] t_alarm={0,0,0,0,0};
    private CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5;
    private TextView dateTv,prochaineTv;

    private ImageView marqueur1,marqueur2,marqueur3,marqueur4,marqueur5;
    private Animation animation;
    /**
     * The value is stored under key "v" and read back by maj and enableAll; 3 is the only value
     * that turns on the interactive controls.
     */
    public static SalatFragment newInstance(int valeur )
     {
         SalatFragment fragment = new SalatFragment();
         Bundle arguments = new Bundle();
         arguments.putInt("v",valeur);
         fragment.setArguments(arguments);
         return fragment;
     }

    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Inflate the layout for this fragment
         View view = inflater.inflate(R.layout.horaires_fragment, container, false);

         av_bg_1=view.findViewById(R.id.av_bg_1);

         av_bg_2=view.findViewById(R.id.av_bg_2);
         av_bg_3=view.findViewById(R.id.av_bg_3);
         av_bg_4=view.findViewById(R.id.av_bg_4);
         av_bg_5=view.findViewById(R.id.av_bg_5);

         av_bd_1=view.findViewById(R.id.av_bd_1);
         av_bd_2=view.findViewById(R.id.av_bd_2);
         av_bd_3=view.findViewById(R.id.av_bd_3);
         av_bd_4=view.findViewById(R.id.av_bd_4);
         av_bd_5=view.findViewById(R.id.av_bd_5);



         // bd images add one minute and bg images remove one, both handled in onClick.
         av_bg_1.setOnClickListener(this);
         av_bd_1.setOnClickListener(this);
         av_bg_2.setOnClickListener(this);
         av_bd_2.setOnClickListener(this);
         av_bg_3.setOnClickListener(this);
         av_bd_3.setOnClickListener(this);
         av_bg_4.setOnClickListener(this);
         av_bd_4.setOnClickListener(this);
         av_bg_5.setOnClickListener(this);
         av_bd_5.setOnClickListener(this);


        tvAv1=view.findViewById(R.id.tvAv1);
        tvAv2=view.findViewById(R.id.tvAv2);
        tvAv3=view.findViewById(R.id.tvAv3);
        tvAv4=view.findViewById(R.id.tvAv4);
        tvAv5=view.findViewById(R.id.tvAv5);

        checkBox1=view.findViewById(R.id.checkBox_s1);
        checkBox2=view.findViewById(R.id.checkBox_s2);
        checkBox3=view.findViewById(R.id.checkBox_s3);
        checkBox4=view.findViewById(R.id.checkBox_s4);
        checkBox5=view.findViewById(R.id.checkBox_s5);

        // Any checkbox click makes onClick copy all five states, not just the clicked one.
        checkBox1.setOnClickListener(this);
        checkBox2.setOnClickListener(this);
        checkBox3.setOnClickListener(this);
        checkBox4.setOnClickListener(this);
        checkBox5.setOnClickListener(this);



        marqueur1 = view.findViewById(R.id.imageView8);
        marqueur2 = view.findViewById(R.id.imageView9);
        marqueur3 = view.findViewById(R.id.imageView10);
        marqueur4 = view.findViewById(R.id.imageView11);
        marqueur5 = view.findViewById(R.id.imageView12);

        // One animation instance is shared by the five markers; maj clears it on all of them
        // before starting it on the highlighted one.
        animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.anim);
        fond1 = view.findViewById(R.id.imageViewa8);
        fond2 = view.findViewById(R.id.imageViewa9);
        fond3 = view.findViewById(R.id.imageViewa10);
        fond4 = view.findViewById(R.id.imageViewa11);
        fond5 = view.findViewById(R.id.imageViewa12);
        fejrTv=view.findViewById(R.id.fejrTv);
        dohrTv=view.findViewById(R.id.dohrTv);
        asrTv=view.findViewById(R.id.asrTv);
        maghrebTv=view.findViewById(R.id.maghrebTv);
        ichaTv=view.findViewById(R.id.ishaTv);
        dateTv=view.findViewById(R.id.textView_3);
        prochaineTv=view.findViewById(R.id.textView_4);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running maj on each start lets a returning page pick up new times and any changes other
        // instances made to the static arrays.
        maj();
    }

    /**
     * First restores checkboxes and minute texts from the static arrays, then resets every
     * highlight and control to grey or hidden, so repeated calls never leave a stale green row or
     * marker before the current one is drawn.
     */
    public void  maj(){
         alarmCbMaj();
         avMaj();


        fond1.setBackgroundResource(R.drawable.rect_gris);
        fond2.setBackgroundResource(R.drawable.rect_gris);
        fond3.setBackgroundResource(R.drawable.rect_gris);
        fond4.setBackgroundResource(R.drawable.rect_gris);
        fond5.setBackgroundResource(R.drawable.rect_gris);




        marqueur1.setVisibility(INVISIBLE);
        marqueur2.setVisibility(INVISIBLE);
        marqueur3.setVisibility(INVISIBLE);
        marqueur4.setVisibility(INVISIBLE);
        marqueur5.setVisibility(INVISIBLE);

        tvAv1.setVisibility(INVISIBLE);
        tvAv2.setVisibility(INVISIBLE);
        tvAv3.setVisibility(INVISIBLE);
        tvAv4.setVisibility(INVISIBLE);
        tvAv5.setVisibility(INVISIBLE);

        av_bd_1.setVisibility(INVISIBLE);
        av_bd_2.setVisibility(INVISIBLE);
        av_bd_3.setVisibility(INVISIBLE);
        av_bd_4.setVisibility(INVISIBLE);
        av_bd_5.setVisibility(INVISIBLE);

        av_bg_1.setVisibility(INVISIBLE);
        av_bg_2.setVisibility(INVISIBLE);
        av_bg_3.setVisibility(INVISIBLE);
        av_bg_4.setVisibility(INVISIBLE);
        av_bg_5.setVisibility(INVISIBLE);

        prochaineTv.setText("");
        // getArguments() must hold "v", so the fragment has to be created through newInstance.
        int v =getArguments().getInt("v");
         int salat=0;
         String result="";
         if(v==0){
             Horaires.prochaine(v-3,false,new int[]{0, 0, 0, 0, 0});
         }

        if(v==3){

            result=Horaires.prochaine(v-3,false,new int[]{0, 0, 0, 0, 0});
        }
        else{
            // Every page other than 3 asks Horaires.horaires for v-3, or v-2 when jourEnPlus() is
            // true; for example v = 4 passes 1, or 2.
            result=Horaires.jourEnPlus()? Horaires.horaires(v-2):Horaires.horaires(v-3);}


        // Fields read: s[0] and s[1] are row indexes, s[2] and s[3] hours and minutes, s[5] the
        // five times, and s[6], s[7], s[8] the date parts.
        String[] s = result.split(" ");
        salat= Integer.parseInt(s[1]);
        // Hours and minutes both "0" mean the countdown has reached zero, so the row in s[0]
        // replaces the one in s[1].
        if(s[2].equals("0") && s[3].equals("0"))
            salat=Integer.parseInt(s[0]);
        // The five times are hyphen-separated in the order fejr, dohr, asr, maghreb, icha,
        // matching the five text views below.
        String[] h = s[5].split("-");

        String fejr=h[0];
        String dohr=h[1];
        String asr=h[2];
        String maghreb=h[3];
        String icha=h[4];

        String jj=s[6];
        // s[7] is used directly as an index into Horaires.nomMois, so it must be within that
        // array's bounds.
        String mm= Horaires.nomMois[Integer.parseInt(s[7])];
        String aa=s[8];

        fejrTv.setText(fejr);
        dohrTv.setText(dohr);
        asrTv.setText(asr);
        maghrebTv.setText(maghreb);
        ichaTv.setText(icha);

        if(v==3){
            tvAv1.setVisibility(VISIBLE);
            tvAv2.setVisibility(VISIBLE);
            tvAv3.setVisibility(VISIBLE);
            tvAv4.setVisibility(VISIBLE);
            tvAv5.setVisibility(VISIBLE);
            // While MainActivitySalat.serviceActif is true the arrows stay hidden, so minute
            // values cannot be changed.
            if(MainActivitySalat.serviceActif)
                disableAll();
            else
             enableAll();

            marqueur1.clearAnimation();
            marqueur2.clearAnimation();
            marqueur3.clearAnimation();
            marqueur4.clearAnimation();
            marqueur5.clearAnimation();

            // A row index of -1 is treated as 0, so the first row gets the highlight.
            if(salat ==-1) salat=0;
            if(salat==0)  {marqueur1.setVisibility(VISIBLE); fond1.setBackgroundResource(R.drawable.rect_vert);marqueur1.startAnimation(animation); }
            if(salat==1)  {marqueur2.setVisibility(VISIBLE); fond2.setBackgroundResource(R.drawable.rect_vert);marqueur2.startAnimation(animation); }
            if(salat==2)  {marqueur3.setVisibility(VISIBLE); fond3.setBackgroundResource(R.drawable.rect_vert);marqueur3.startAnimation(animation); }
            if(salat==3)  {marqueur4.setVisibility(VISIBLE); fond4.setBackgroundResource(R.drawable.rect_vert);marqueur4.startAnimation(animation);}
            if(salat==4)  {marqueur5.setVisibility(VISIBLE); fond5.setBackgroundResource(R.drawable.rect_vert);marqueur5.startAnimation(animation); }

            String heures =s[2];
            String minutes =s[3];
            if(s[2].equals("0") && s[3].equals("0")){
                 prochaineTv.setText("C'est l'heure de la prière : "+ Horaires.nomSalat[Integer.valueOf(s[0])] );
            }
            else {

                // Zero parts are dropped: "1" and "5" give "1h et 5mn", "0" and "20" give "20mn",
                // and "2" and "0" give "2h".
                heures = heures.equals("0")?"": heures+"h";
               String minutes2= minutes.equals("0")?"": heures.equals("")?minutes+ "mn": " et "+minutes +"mn";
                 prochaineTv.setText("Prochaine prière : "+  Horaires.nomSalat[salat] + " (dans " +heures + minutes2 + ") ");
            }

        }
        else {
            // Pages other than 3 hide their checkboxes, and nothing in this class shows them
            // again.
            checkBox1.setVisibility(INVISIBLE);
            checkBox2.setVisibility(INVISIBLE);
            checkBox3.setVisibility(INVISIBLE);
            checkBox4.setVisibility(INVISIBLE);
            checkBox5.setVisibility(INVISIBLE);
        }
        dateTv.setText(jj+" "+mm+" "+aa);

    }
    private TextView tvAv1,tvAv2,tvAv3,tvAv4,tvAv5;
    private ImageView fond1,fond2,fond3,fond4,fond5;



    @Override
     public void onClick(View view) {
         // Every click rewrites all five alarm flags from the current checkbox states.
         t_alarm[0]=checkBox1.isChecked()?1:0;
         t_alarm[1]=checkBox2.isChecked()?1:0;
         t_alarm[2]=checkBox3.isChecked()?1:0;
         t_alarm[3]=checkBox4.isChecked()?1:0;
         t_alarm[4]=checkBox5.isChecked()?1:0;

         int t_av1,t_av2,t_av3,t_av4,t_av5;


         // Reads each value back from its label by cutting at the first 'm': "5mn" gives 5 and
         // "-1mn" gives -1, so every label must keep the number-then-"mn" form.
         t_av1=Integer.parseInt(tvAv1.getText().toString().substring(0,tvAv1.getText().toString().indexOf('m')));
         t_av2=Integer.parseInt(tvAv2.getText().toString().substring(0,tvAv2.getText().toString().indexOf('m')));
         t_av3=Integer.parseInt(tvAv3.getText().toString().substring(0,tvAv3.getText().toString().indexOf('m')));
         t_av4=Integer.parseInt(tvAv4.getText().toString().substring(0,tvAv4.getText().toString().indexOf('m')));
         t_av5=Integer.parseInt(tvAv5.getText().toString().substring(0,tvAv5.getText().toString().indexOf('m')));

         // Only the clicked arrow's row changes; a checkbox click matches no id here, so it
         // rewrites the five labels and t_avance unchanged.
         if(view.getId()==R.id.av_bd_1){ t_av1++;}

         if(view.getId()==R.id.av_bd_2){ t_av2++;}

         if(view.getId()==R.id.av_bd_3){ t_av3++;}

         if(view.getId()==R.id.av_bd_4){ t_av4++;}

         if(view.getId()==R.id.av_bd_5){ t_av5++;}

         if(view.getId()==R.id.av_bg_1){ t_av1--;}

         if(view.getId()==R.id.av_bg_2){ t_av2--;}

         if(view.getId()==R.id.av_bg_3){ t_av3--;}

         if(view.getId()==R.id.av_bg_4){ t_av4--;}

         if(view.getId()==R.id.av_bg_5){ t_av5--;}

        tvAv1.setText(t_av1+"mn");
        tvAv2.setText(t_av2+"mn");
        tvAv3.setText(t_av3+"mn");
        tvAv4.setText(t_av4+"mn");
        tvAv5.setText(t_av5+"mn");

        // Saved to the static array so avMaj can restore the values the next time maj runs.
        t_avance[0]=t_av1;
        t_avance[1]=t_av2;
        t_avance[2]=t_av3;
        t_avance[3]=t_av4;
        t_avance[4]=t_av5;
     }

     public void alarmCbMaj(){

         // Only the value 1 checks a box; any other value leaves it unchecked.
         checkBox1.setChecked(t_alarm[0]==1);
         checkBox2.setChecked(t_alarm[1]==1);
         checkBox3.setChecked(t_alarm[2]==1);
         checkBox4.setChecked(t_alarm[3]==1);
         checkBox5.setChecked(t_alarm[4]==1);

     }
     public void avMaj(){

         // The worker thread only posts to tvAv1's message queue, so the five setText calls run on
         // the UI thread, some time after maj returns.
         final Thread thread = new Thread(new Runnable()
         {
             @Override
             public void run() {
                 tvAv1.post(new Runnable() {
                     @Override
                     public void run() {


                 tvAv1.setText(t_avance[0]+"mn");
                 tvAv2.setText(t_avance[1]+"mn");
                 tvAv3.setText(t_avance[2]+"mn");
                 tvAv4.setText(t_avance[3]+"mn");
                 tvAv5.setText(t_avance[4]+"mn");}
                 });}
         });
         thread.start();}

    public void disableAll(){
        av_bd_1.setVisibility(INVISIBLE);
        av_bd_2.setVisibility(INVISIBLE);
        av_bd_3.setVisibility(INVISIBLE);
        av_bd_4.setVisibility(INVISIBLE);
        av_bd_5.setVisibility(INVISIBLE);

        av_bg_1.setVisibility(INVISIBLE);
        av_bg_2.setVisibility(INVISIBLE);
        av_bg_3.setVisibility(INVISIBLE);
        av_bg_4.setVisibility(INVISIBLE);
        av_bg_5.setVisibility(INVISIBLE);
    }
    /**
     * Shows the arrows only on page 3, so calling this on any other page changes nothing.
     */
    public void enableAll(){
        int v =getArguments().getInt("v");
        if(v==3){
         av_bd_1.setVisibility(VISIBLE);
         av_bd_2.setVisibility(VISIBLE);
         av_bd_3.setVisibility(VISIBLE);
         av_bd_4.setVisibility(VISIBLE);
         av_bd_5.setVisibility(VISIBLE);

         av_bg_1.setVisibility(VISIBLE);
         av_bg_2.setVisibility(VISIBLE);
         av_bg_3.setVisibility(VISIBLE);
         av_bg_4.setVisibility(VISIBLE);
         av_bg_5.setVisibility(VISIBLE);
     }}


 }
