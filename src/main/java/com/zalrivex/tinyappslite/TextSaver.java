/*
 * File helpers for plain-text notes. speicher and delete take a full path without extension and
 * add ".txt". doesExist takes a bare name and looks in the fixed notes folder. load and append
 * take a full path including the extension and read the file line by line into an EditText.
 */
package com.zalrivex.tinyappslite;

import android.content.Context;
import android.os.Environment;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TextSaver {
	/**
	 * Writes only when the file does not exist yet, so an existing note is never overwritten.
	 * Returns whether the note was written.
	 */
	public boolean speicher(Context c,String filepath,String input){
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// This creates the notes folder, but the file written comes from the caller's path
			// with ".txt" added.
			File folder=new File(Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Notes");
			if(!folder.exists()){
				folder.mkdirs();
			}
		//Erst prüfen ob Datei vorhanden wenn nicht dann schreiben
			File file= new File(filepath + ".txt");
			if(!file.exists()){
				// try-with-resources closes the writer; an IOException is swallowed, and the
				// method then returns false.
				try (FileWriter out=new FileWriter(filepath + ".txt")) {
				out.write(input);
				out.flush();
				return true;
				}catch(IOException e){
				}
			}
		}
		return false;
	}
	
	public void delete(Context c,String filepath){
		// The result of delete is ignored, so a missing file fails silently.
		File file = new File(filepath + ".txt");
		file.delete();
	}
	
	public boolean doesExist(String filename){
		// Only the name varies; the folder and the ".txt" extension are fixed.
		File file=new File(Environment.getExternalStorageDirectory().getPath() + "/Tiny Apps/Tiny Notes/" + filename + ".txt");
		boolean yesno=false;
		if(file.exists()){
			yesno=true;
		}
		return yesno;
	}
	
	public void load(String pFilepath, EditText pTextfeld){
		 File clickedNote = new File(pFilepath);
     	 // try-with-resources closes the reader, including when readLine throws.
     	 try (BufferedReader br = new BufferedReader(new FileReader(clickedNote))) {
	         StringBuilder text = new StringBuilder();
		 	 String line;
		 	
		 	 while ((line = br.readLine()) != null) {
                // readLine strips line endings and '\n' is added back after each line, so "a\r\nb"
                // loads as "a\nb\n", always with a final newline.
                text.append(line);
                text.append('\n');
		 	 }
	         String stringToLoad=text.toString();
	         pTextfeld.setText(stringToLoad);
	        }catch(IOException e){
         	 // On failure the field's previous content is replaced by this message.
         	 pTextfeld.setText("Failed to open this file. Did you delete it?");
	        }
	}
	
	public void append(String pFilepath, EditText pTextfeld){
		 File clickedNote = new File(pFilepath);
    	 try (BufferedReader br = new BufferedReader(new FileReader(clickedNote))) {
    		 StringBuilder text = new StringBuilder();
    		 String line;

    		 while ((line = br.readLine()) != null) {
    			 text.append(line);
    			 text.append('\n');
    		 }
    		 String stringToLoad=text.toString();
    		 String bevor=pTextfeld.getText().toString();
    		 // The file's text goes after the existing text; if the read fails, the existing text
    		 // is replaced by the message below.
    		 pTextfeld.setText(bevor + stringToLoad);
    	 }catch(IOException e){
    		 pTextfeld.setText("Failed to open this file. Did you delete it?");
    	 }
	}
}
