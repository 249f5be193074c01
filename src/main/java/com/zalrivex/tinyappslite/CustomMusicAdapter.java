/*
 * Binds song entries to list rows, each entry being a semicolon-separated string whose field 0 is
 * the title, field 1 the artist and field 5 the album id. getView reuses row views through a
 * ViewHolder kept in the view's tag, stamps the holder with the row's position and starts a thread
 * that posts the binding to the main looper. The posted runnable binds only if the holder still
 * carries that position, so a row recycled for another entry in the meantime is not overwritten
 * with stale data. getAlbumCover looks up the album art through the MediaStore album art URI,
 * scales it to 30 by 30, and falls back to the play drawable when the cover is missing or the id
 * is not a number.
 */
package com.zalrivex.tinyappslite;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

//custom adapter to display music list items with album cover, artist and title

public class CustomMusicAdapter extends ArrayAdapter<String>{
    
    Context context;
    /**
     * Same list handed to ArrayAdapter; each entry's toString must split on ";" into at least six
     * fields.
     */
    ArrayList musicdetails;
    
    public CustomMusicAdapter(Context context,ArrayList musicdetails) {
        super(context,R.layout.music_listitem,musicdetails);
        this.context=context;
        this.musicdetails=musicdetails;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if(convertView==null)
        {
            convertView=inflater.inflate(R.layout.music_listitem,parent,false);
            holder=new ViewHolder();
            holder.music_album=(ImageView)convertView.findViewById(R.id.music_albumcover);
            holder.music_artist=(TextView)convertView.findViewById(R.id.music_artist);
            holder.music_title=(TextView)convertView.findViewById(R.id.music_title);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }
        final ViewHolder boundHolder=holder;
        boundHolder.position=position;      
        
        // The worker thread only posts to the main looper, so the splitting and cover loading in
        // the posted runnable run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
              // post the update to the UI thread
              new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                  // skip if the view has been reused for another position meanwhile
                    if(boundHolder.position==position) {
                        // Example: "Song;Artist;a;b;c;12" gives title Song, artist Artist and
                        // album id 12.
                        String[] separated = musicdetails.get(position).toString().split(";");
                        String title=separated[0];
                        String artist=separated[1];
                        String albumid=separated[5];
                        boundHolder.music_album.setImageBitmap(getAlbumCover(albumid));
                        boundHolder.music_artist.setText(artist);
                        boundHolder.music_title.setText(title);        
                    }
                }
              });
            }
        }).start();     
        
        return convertView;
    }
    
    class ViewHolder {
        
        ImageView music_album;
        TextView music_title;
        TextView music_artist;
        int position;
    }

    public Bitmap getAlbumCover(String albumId) {
        Bitmap bm;
        try { 
            bm = null;
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(albumId));
            
            try {
                bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                if(bm!=null) {
                    bm = Bitmap.createScaledBitmap(bm, 30, 30, true);
                } else {        
                    bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.play);
                }    
            } catch (FileNotFoundException exception) {

                exception.printStackTrace();
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.play);
            } catch (IOException e) {
                // Any other IOException leaves bm null, so the row's image is cleared.
                e.printStackTrace();
            }   
        } catch(NumberFormatException e) {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.play);
        }
        
        return bm;
     }
    
}
