/*
 * Binds each AudioBlock of the static AudioList.liste to a row showing its title. Tapping the
 * title starts AudioService with the block's index, title and URL as extras, and the service
 * starts playing that stream.
 */
package com.elredex.rachid.rachideljay.audio;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elredex.rachid.rachideljay.R;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListHolder> {

  public Context context;

  public AudioListAdapter(Context context) {
    this.context = context;
  }

  @NonNull
  @Override
  public AudioListHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_item,
      viewGroup, false);
    return new AudioListHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull AudioListHolder holder, int i) {
    // getItemCount returns this same size, so the index stays in range unless the list changes
    // between calls.
    if(AudioList.liste.size()>0){
      final AudioBlock audioBlock = AudioList.liste.get(i);
      holder.getTitreTv().setText(audioBlock.getTitre());
      // The listener goes on the title text, not on the row's image button.
      holder.getTitreTv().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          Intent intent = new Intent(context,AudioService.class );
          intent.putExtra("index", audioBlock.getIndex());
          intent.putExtra("titre", audioBlock.getTitre());
          intent.putExtra("urlstr", audioBlock.getUrlstr());
          // Each tap sends a new start command, and the service releases whatever player was
          // already playing, so only one title plays at a time.
          context.startService(intent);
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    return AudioList.liste.size();
  }
}
