/*
 * Wraps one backup file, held either as a local file or as a Google Drive file. From the file's
 * name it derives whether the backup is a PetHealth one and when the backup was made, so lists of
 * backups can be sorted by that time.
 */
package it.ixdavia.doghealth.object;

import com.google.api.services.drive.model.File;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupFile implements Comparable<BackupFile> {

	private java.io.File fileAndroid;
	private File fileDrive;
	private boolean isPetHealth;
	private Date date;
	
	public java.io.File getFile() {
		return this.fileAndroid;
	}
	
	public File getFileDrive() {
		return this.fileDrive;
	}
	
	public boolean isPetHealth() {
		return this.isPetHealth;
	}
	
	public Date getDate() {
		return this.date;
	}
	
	public BackupFile(java.io.File f) {
		this.fileAndroid = f;
		init(f.getName());
	}
	
	public BackupFile(File f) {
		this.fileDrive = f;
		init(f.getName());
	}
	
	public void init(String fileName) {
		// The date stays at the current time if the name does not parse.
		date = new Date();
		
		isPetHealth = fileName.contains("PetHealth_backup");
	
		fileName = fileName.replace("DogHealth_backup", "").replace("PetHealth_backup", "").trim();
		
		SimpleDateFormat simpleDateFormatWithSeconds = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

		try {
			// names without seconds get them appended
			if (fileName.length() == 16) {
				// A stripped name in the form "yyyy-MM-dd HH-mm" is 16 characters long, so
				// appending "-00" makes it fit the pattern with seconds.
				fileName += "-00";
			}
		
			date = simpleDateFormatWithSeconds.parse(fileName);
				
		} catch (ParseException e) {
		}
	}

	/**
	 * Orders backups by their parsed date, so an ascending sort puts the oldest first.
	 */
	@Override
	public int compareTo(BackupFile f1) {

		return date.compareTo(f1.getDate());
	}
	
}
