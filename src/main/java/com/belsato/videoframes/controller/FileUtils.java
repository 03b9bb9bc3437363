/*
 * Static filesystem helpers: deleting a file or a whole directory tree, dropping a .nomedia marker
 * into a folder, and resolving folders and files under the shared external-storage public
 * directories. The delete helpers call one another: deleteFolder picks deleteFile or
 * deleteDirectory, deleteDirectory empties the folder through deleteFileInDirectory before
 * removing it, and that method calls deleteDirectory again for each subfolder. The many
 * getExtStorage File and Folder methods differ only in the Environment directory type they pass
 * on, and all of them funnel into getExtStoragePublicFolder, which creates missing folders as a
 * side effect.
 */
package com.belsato.videoframes.controller;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/**
	 * Does nothing when the folder is missing and never replaces an existing marker; Android's
	 * media scanner skips folders that contain a .nomedia file.
	 */
	public static final void createNoMediaFile(String folder) {

		File dir = new File(folder);

		if (dir.exists()) {

			File noMedia = new File(dir, ".nomedia");

			if (!noMedia.exists()) {

				try {

					noMedia.createNewFile();

				} catch (IOException ex) {

					ex.printStackTrace();

				}

			}

		}

	}

	public static boolean deleteDirectory(String sPath) {

		boolean Flag = true;

		// java.io.File.delete cannot remove a non-empty directory, so the contents must go first;
		// if any entry fails, the folder is left in place and false is returned.
		if (!deleteFileInDirectory(sPath)) {

			return false;

		}

		// remove the folder itself once its contents are gone
		File dirFile = new File(sPath);

		Flag = dirFile.delete();

		return Flag;

	}

	/**
	 * Delete a single file
	 * 
	 * @param sPath
	 *            the path of file
	 * @return return true,if the file has delete .otherwise return false
	 */
	public static boolean deleteFile(String sPath) {

		boolean Flag = false;

		File file = new File(sPath);

		// Directories and missing paths fall through with false, so this never removes a folder.
		if (file.isFile() && file.exists()) {

			Flag = file.delete();

		}
		return Flag;

	}

	/**
	 * Delete the files in a directory
	 * 
	 * @param path
	 *            the path of the directory
	 * @return true if every entry was deleted, false otherwise
	 */
	public static boolean deleteFileInDirectory(String path) {

		boolean Flag = false;

		// if path is not endwith "/",will automatically add "/".
		if (!path.endsWith(File.separator)) {

			path += File.separator;

		}

		File dirFile = new File(path);

		// judge if the path is exists
		if (!dirFile.exists() || !dirFile.isDirectory()) {

			return false; // if not exists or is not a directory return false

		}

		// An empty directory returns true without looping, which lets deleteDirectory go on to
		// remove it.
		Flag = true; // begin delete single file

		File[] files = dirFile.listFiles();

		// Stops at the first entry that cannot be deleted and leaves it and any later entries in
		// place; earlier entries are already gone, so false can mean a partly emptied folder.
		for (int i = 0; i < files.length; i++) {

			if (files[i].isFile()) { // judge if is file

				Flag = deleteFile(files[i].getAbsolutePath());// del

				if (!Flag) {

					break; // if has delete failed, then terminate the
							// circulation

				}

			} else { // if not file, use recursion delete file in folder

				// Subfolders go through deleteDirectory, which calls back into this method, so a
				// tree of any depth is cleared from the bottom up.
				Flag = deleteDirectory(files[i].getAbsolutePath());

				if (!Flag) {

					break;

				}

			}

		}

		return Flag;

	}

	/**
	 * Common interface for delete file or directory
	 * 
	 * @param filePath
	 *            need to delete to file path
	 * @return true if the file or directory was deleted, false otherwise
	 */
	public static boolean deleteFolder(String filePath) {

		File file = new File(filePath);

		// A missing path returns false, the same result as a failed delete.
		if (!file.exists()) {

			return false;

		}

		// judge if is single file

		if (file.isFile()) {

			return deleteFile(filePath);

		} else { // uses the delete folder

			return deleteDirectory(filePath);

		}

	}

	/**
	 * Delete a file path
	 * 
	 * @param path
	 */
	public static void delteFile(String path) {

		// Unlike deleteFile, this also removes an empty directory, and it ignores whether the
		// delete worked.
		File file = new File(path);

		if (file.exists()) {

			file.delete();

		}

	}

	public static final File getExtStorageAlarmsFile(String folderName,
			String fileName) {

		// Each wrapper only fixes the Environment directory type; the folder beneath it is created
		// if missing, but the named file itself is not created.
		return getExtStoragePublicFile(Environment.DIRECTORY_ALARMS,
				folderName, fileName);

	}

	public static final File getExtStorageAlarmsFolder(String folderName) {

		return getExtStoragePublicFolder(Environment.DIRECTORY_ALARMS,
				folderName);

	}

	public static final File getExtStorageDCIMFile(String folderName,
			String fileName) {

		return getExtStoragePublicFile(Environment.DIRECTORY_DCIM, folderName,
				fileName);

	}

	public static final File getExtStorageDCIMFolder(String folderName) {

		return getExtStoragePublicFolder(Environment.DIRECTORY_DCIM, folderName);

	}

	public static final File getExtStorageDownloadsFile(String folderName,
			String fileName) {

		return getExtStoragePublicFile(Environment.DIRECTORY_DOWNLOADS,
				folderName, fileName);

	}

	public static final File getExtStorageDownloadsFolder(String folderName) {

		return getExtStoragePublicFolder(Environment.DIRECTORY_DOWNLOADS,
				folderName);

	}

	public static final File getExtStorageMovieFile(String folderName,
			String fileName) {

		return getExtStoragePublicFile(Environment.DIRECTORY_MOVIES,
				folderName, fileName);

	}

	public static final File getExtStorageMovieFolder(String folderName) {

		return getExtStoragePublicFolder(Environment.DIRECTORY_MOVIES,
				folderName);

	}

	public static final File getExtStorageMusicFile(String folderName,
			String fileName) {

		return getExtStoragePublicFile(Environment.DIRECTORY_MUSIC,
				folderName, fileName);

	}

	public static final File getExtStorageMusicFolder(String folderName) {

		return getExtStoragePublicFolder(Environment.DIRECTORY_MUSIC,
				folderName);

	}

	public static final File getExtStorageNotificationsFile(String folderName,
			String fileName) {

		return getExtStoragePublicFile(Environment.DIRECTORY_NOTIFICATIONS,
				folderName, fileName);

	}

	public static final File getExtStorageNotificationsFolder(String folderName) {

		return getExtStoragePublicFolder(Environment.DIRECTORY_NOTIFICATIONS,
				folderName);

	}

	public static final File getExtStoragePicturesFile(String folderName,
			String fileName) {

		return getExtStoragePublicFile(Environment.DIRECTORY_PICTURES,
				folderName, fileName);

	}

	public static final File getExtStoragePicturesFolder(String folderName) {

		return getExtStoragePublicFolder(Environment.DIRECTORY_PICTURES,
				folderName);

	}

	public static final File getExtStoragePodcastsFile(String folderName,
			String fileName) {

		return getExtStoragePublicFile(Environment.DIRECTORY_PODCASTS,
				folderName, fileName);

	}

	public static final File getExtStoragePodcastsFolder(String folderName) {

		return getExtStoragePublicFolder(Environment.DIRECTORY_PODCASTS,
				folderName);

	}

	public static final File getExtStoragePublicFile(String folderType,
			String folderName, String fileName) {

		// Only the parent folders are created here; the returned File may name a file that does
		// not exist yet.
		return new File(getExtStoragePublicFolder(folderType, folderName),
				fileName);

	}

	public static final File getExtStoragePublicFolder(String folderType) {

		// mkdir creates a single level, so this public directory is made first and the named
		// subfolder inside it is made afterwards by the two-argument overload.
		File folder = Environment.getExternalStoragePublicDirectory(folderType);

		// make sure the directory exists

		if (!folder.exists()) {

			folder.mkdir();

		}

		return folder;

	}

	public static final File getExtStoragePublicFolder(String folderType,
			String folderName) {

		// If folderName contains separators, mkdir succeeds only when every intermediate folder
		// already exists.
		File folder = new File(getExtStoragePublicFolder(folderType),
				folderName);

		// make sure the directory exists

		if (!folder.exists()) {

			folder.mkdir();

		}

		return folder;

	}

	public static final File getExtStorageRingtonesFile(String folderName,
			String fileName) {

		return getExtStoragePublicFile(Environment.DIRECTORY_RINGTONES,
				folderName, fileName);

	}

	public static final File getExtStorageRingtonesFolder(String folderName) {

		return getExtStoragePublicFolder(Environment.DIRECTORY_RINGTONES,
				folderName);

	}

}
