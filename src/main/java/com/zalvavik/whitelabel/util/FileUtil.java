package com.zalvavik.whitelabel.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.exception.GTWrapperException;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.translation.JSONTranslator;
import com.google.firebase.crash.FirebaseCrash;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

public class FileUtil {

	/**
	 * Media categories used for capture and picking. Each entry holds a fallback directory name, a
	 * file name prefix and extension, a MIME prefix for type checks, a sample MIME type, and the
	 * string shown when a picked file has the wrong type.
	 */
	public enum MediaType {

		IMAGE("Pictures", "IMG", "jpg", "image", "image/jpeg", R.string.txt_failure_userinput_filepick_typemismatch_image),
		VIDEO("Movies", "VID", "mp4", "video", "video/mp4", R.string.txt_failure_userinput_filepick_typemismatch_video),
		;

		private String dirName;
		private String fileNamePrefix;
		private String fileExtension;
		private String mimeTypePrefix;
		private String sampleMimeType;
		private int mismatchErrorMessageResId;

		private MediaType(String dirName, String fileNamePrefix, String fileExtension, String mimeTypePrefix,
		                  String sampleMimeType, int mismatchErrorMessageResId) {
			this.dirName = dirName;
			this.fileNamePrefix = fileNamePrefix;
			this.fileExtension = fileExtension;
			this.mimeTypePrefix = mimeTypePrefix;
			this.sampleMimeType = sampleMimeType;
			this.mismatchErrorMessageResId = mismatchErrorMessageResId;
		}

		public String getDirName() {
			String dir;

			// The platform directory constants take precedence, so the dirName passed to the
			// constructor is only reached by a constant that has no case here.
			switch (this) {
				case IMAGE:
					dir = Environment.DIRECTORY_PICTURES;
					break;

				case VIDEO:
					dir = Environment.DIRECTORY_MOVIES;
					break;

				default:
					dir = this.dirName;
			}

			return dir;
		}

		public String getFileNamePrefix() {
			return this.fileNamePrefix;
		}

		public String getFileExtension() {
			return this.fileExtension;
		}

		public String getMimeTypePrefix() {
			return this.mimeTypePrefix;
		}

		public String getSampleMimeType() {
			return this.sampleMimeType;
		}

		public int getMismatchErrorMessageResId() {
			return this.mismatchErrorMessageResId;
		}
	}

	/**
	 * Callback for accessFileDirectory. Only the direct children of the target are passed, one
	 * call per child, split by whether the child is a directory.
	 */
	public interface FileDirectoryAccessCallback {

		public void doWithDirectory(File directoryFile);

		public void doWithFile(File file);
	}

	public static class ExternalStorageState {
		private String state;
		private boolean externalStorageAvailable = false;
		private boolean externalStorageWriteable = false;

		/**
		 * Create a new instance with a custom state value.
		 *
		 * @param state The state value to use.
		 */
		public ExternalStorageState(String state) {
			this.state = state;
			checkExternalStorageState();
		}

		/**
		 * Create a new instance with the standard state value provided by
		 * {@link Environment#getExternalStorageState()}.
		 */
		public ExternalStorageState() {
			this(Environment.getExternalStorageState());
		}

		/**
		 * Update the booleans according to the current value of
		 * {@link #state}.
		 */
		public void checkExternalStorageState() {
			// Any state other than mounted or mounted read-only, including null, leaves both flags
			// false.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				externalStorageAvailable = true;
				externalStorageWriteable = true;

			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// We can only read the media
				externalStorageAvailable = true;
				externalStorageWriteable = false;

			} else {
				// Something else is wrong. It may be one of many other
				// states, but all we
				// need to know is we can neither read nor write
				externalStorageAvailable = false;
				externalStorageWriteable = false;
			}
		}

		public boolean isExternalStorageAvailable() {
			return externalStorageAvailable;
		}

		public boolean isExternalStorageWriteable() {
			return externalStorageWriteable;
		}
	}

	/**
	 * For each DIRECT files and directories that is available in the target
	 * directory file, a corresponding callback will be called.
	 * However, for the files and directories under the direct files and directories, the callback will not be called.
	 *
	 * @param callback
	 * @param targetDirFile
	 */
	public static void accessFileDirectory(FileDirectoryAccessCallback callback, File targetDirFile) {
		accessFileDirectory(callback, targetDirFile, null);
	}

	/**
	 * For each DIRECT files and directories that is available and also accepted by the filter in the target
	 * directory file, a corresponding callback will be called.
	 * However, for the files and directories under the direct files and directories, the callback will not be called.
	 *
	 * @param callback
	 * @param targetDirFile
	 * @param filter
	 */
	public static void accessFileDirectory(FileDirectoryAccessCallback callback,
	                                       File targetDirFile, FilenameFilter filter) {
		// A missing path or a plain file is ignored without any callback.
		if (!targetDirFile.isDirectory()) {
			return;
		}

		// The resulting order of the children follows File.listFiles, which does not promise any
		// ordering.
		final File[] fileArray = filter != null ? targetDirFile.listFiles(filter) : targetDirFile.listFiles();
		for (File file : fileArray) {
			if (file.isDirectory()) {
				callback.doWithDirectory(file);

			} else {
				callback.doWithFile(file);
			}
		}
	}

	/**
	 * Get the File from a directory denoted by the parameter. Please note that the existence of the directory and the
	 * existence of the file is not checked!
	 *
	 * @param dir
	 * @param filePath
	 * @return
	 */
	public static File getFileFromDir(File dir, String filePath) {
		return new File(dir, filePath);
	}

	public static File getUserDir() {
		return getUserDir(Context.MODE_PRIVATE);
	}

	public static File getUserDir(int mode) {
		return getUserDir(AppSession.curUserId(), mode);
	}

	public static File getUserDir(String userId) {
		return getUserDir(userId, Context.MODE_PRIVATE);
	}

	/**
	 * Context.getDir creates the directory if it does not exist, so every getUserDir overload
	 * returns an existing directory named after the user id.
	 */
	public static File getUserDir(String userId, int mode) {
		return App.getContext().getDir(userId, mode);
	}

	public static File getUserFile(String filePath) {
		return getFileFromDir(getUserDir(), filePath);
	}

	public static File getUserFile(String filePath, int mode) {
		return getFileFromDir(getUserDir(mode), filePath);
	}

	public static File getUserFile(String userId, String filePath) {
		return getFileFromDir(getUserDir(userId), filePath);
	}

	public static File getUserFile(String userId, String filePath, int mode) {
		return getFileFromDir(getUserDir(userId, mode), filePath);
	}

	/**
	 * Get a file from the internal cache directory.
	 *
	 * @param filePath
	 * @return
	 */
	public static File getCacheFile(String filePath) {
		return new File(App.getContext().getCacheDir(), filePath);
	}

	/**
	 * Special internal directory to keep files internal to the application
	 *
	 * @param filePath
	 * @return
	 */
	public static File getInternalFile(String filePath) {
		return new File(App.getContext().getFilesDir(), filePath);
	}

	public static File getMediaDirectory(MediaType mediaType, Context context) {
		return getMediaDirectory(mediaType, false, context);
	}

	/**
	 * Get the directory under the specified type of media.
	 *
	 * @param mediaType
	 * @param useExternalStorageIfExist If true, external storage is used even when it is only readable.
	 * @return
	 */
	public static File getMediaDirectory(MediaType mediaType, boolean useExternalStorageIfExist,
	                                     Context context) {
		final String GALLERY_NAME = App.getContext().getString(R.string.setting_gallery_name);
		final ExternalStorageState ESS = new ExternalStorageState();
		File mediaDir;

		// A read-only external storage is used only when useExternalStorageIfExist is true;
		// otherwise the app's private directory is used.
		if (ESS.isExternalStorageAvailable() && (useExternalStorageIfExist || ESS.isExternalStorageWriteable())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// On Q and later the app-specific external files directory is used, and mediaType
				// and the gallery name play no part in the path.
				mediaDir = context.getExternalFilesDir(null);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// Example: for IMAGE this gives <public Pictures
				// directory>/<setting_gallery_name>.
				mediaDir = new File(Environment.getExternalStoragePublicDirectory(mediaType.getDirName()), GALLERY_NAME);
			} else {
				// Older platforms lack getExternalStoragePublicDirectory(), so build the path by hand
				mediaDir = new File(Environment.getExternalStorageDirectory() + File.separator + mediaType.getDirName());
			}

			// Make sure the directory exist
			if (!mediaDir.exists()) {
				// This branch runs only for the external paths; the getDir branch below already
				// creates its directory.
				App.toastMsg("Please wait while directory for camera pictures is created for the first time");
				if (!mediaDir.mkdirs()) {
					App.toastMsg("Error creating media storage directory for camera output");
					FirebaseCrash.log("FileUtil: Error creating media storage directory for camera output");
					FirebaseCrash.report(GTWrapperException.wrapException(new Exception("FileUtil: Error creating media storage directory for camera output"))
							.showDetail().surface().makeNoise().report());
					// Callers must handle null, which means the directory could not be created;
					// makeOutputMediaFile passes it on.
					return null;
				}
			}

		} else {
			mediaDir = App.getContext().getDir(mediaType.getDirName(), Context.MODE_PRIVATE);
		}

		return mediaDir;
	}

	/**
	 * Looks for the file extension normally denoted by '.' char and get the MIME type for that.
	 *
	 * @param filePath
	 * @return
	 */
	public static String getMimeTypeFromFilePath(String filePath) {
		return getMimeTypeFromFilePath(filePath, null);
	}

	/**
	 * Looks for the file extension normally denoted by '.' char and get the MIME type for that.
	 * If file extension is not found, use the defaultFileExtension.
	 *
	 * @param filePath
	 * @param defaultFileExtension
	 * @return
	 */
	public static String getMimeTypeFromFilePath(String filePath, String defaultFileExtension) {
		String fileExtension = getExtensionFromFilePath(filePath);
		if (fileExtension == null) {
			fileExtension = defaultFileExtension;
		}

		// The extension is passed as found, without lowercasing. A null result means either no
		// extension and no default, or an extension the MimeTypeMap does not know.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
	}

	public static String getFileNameFromFilePath(String filePath) {
		String normalizedFilePath;
		int lastSlashIndex;

		if (filePath == null) {
			return null;
		}

		// Backslashes are turned into forward slashes first, so Windows-style paths split as well.
		// Example: "a\\b/c.jpg" gives "c.jpg". A path with no slash is returned unchanged.
		normalizedFilePath = filePath.replaceAll("\\\\", "/");
		lastSlashIndex = normalizedFilePath.lastIndexOf("/");
		if (lastSlashIndex >= 0) {
			filePath = normalizedFilePath.substring(lastSlashIndex + 1);
		}

		return filePath;
	}

	/**
	 * Looks for the file extension and returns the string after the last '.' char.
	 * If not found, return null.
	 *
	 * @param filePath
	 * @return
	 */
	public static String getExtensionFromFilePath(String filePath) {
		if (filePath == null) {
			return null;
		}

		int extensionStartIndex = filePath.lastIndexOf(".");
		// The check uses > 0 rather than >= 0, so a leading dot does not count: ".nomedia" has no
		// extension. "a.tar.gz" gives "gz", and "a." gives an empty string, not null.
		if (extensionStartIndex > 0) {
			return filePath.substring(extensionStartIndex + 1);
		}

		return null;
	}

	public static boolean hasMediaTypeOf(String mimeType, MediaType mediaType) {
		// This is a plain prefix test, so "image/png" matches IMAGE and a null MIME type never
		// matches.
		return mimeType != null && mimeType.startsWith(mediaType.getMimeTypePrefix());
	}

	public static File makeOutputMediaFile(MediaType mediaType, Context context) {
		// Create a media file name
		final String TIMESTAMP = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
		final File MEDIA_DIR = getMediaDirectory(mediaType, context);

		if (MEDIA_DIR == null) {
			return null;
		}

		return new File(MEDIA_DIR, mediaType.getFileNamePrefix() + "_" + TIMESTAMP + "." + mediaType.getFileExtension());
	}

	// Write MultiMap to JSON file

	public static void writeToJSONFile(MultiMap data, File targetFile) throws IOException, JSONException {
		writeToJSONFile(data, new FileOutputStream(targetFile));
	}

	public static void writeToJSONFile(MultiMap data, String fileName) throws IOException, JSONException {
		writeToJSONFile(data, fileName, Context.MODE_PRIVATE);
	}

	public static void writeToJSONFile(MultiMap data, String fileName, int accessMode) throws IOException, JSONException {
		writeToJSONFile(data, App.getContext().openFileOutput(fileName, accessMode));
	}

	/**
	 * The stream is closed here, so it cannot be reused afterwards. The text is encoded with the
	 * platform default charset.
	 */
	public static void writeToJSONFile(MultiMap data, FileOutputStream outputStream) throws IOException, JSONException {
		final String DATA_STR = JSONTranslator.writeJSON(data);

		outputStream.write(DATA_STR.getBytes());
		outputStream.flush();
		outputStream.close();
	}

	// Read MultiMap from JSON file

	public static MultiMap readJSONFile(String[] decoderData, File targetFile) throws IOException, JSONException {
		return readJSONFile(decoderData, new FileInputStream(targetFile));
	}

	public static MultiMap readJSONFile(String decoderData[], String fileName) throws IOException, JSONException {
		return readJSONFile(decoderData, App.getContext().openFileInput(fileName));
	}

	public static MultiMap readJSONFile(String[] decoderData, FileInputStream inputStream) throws IOException, JSONException {
		final String DATA_STR = StreamUtil.readInputStreamToString(new BufferedInputStream(inputStream));

		// A null string from the stream reader produces a null map, not an exception.
		return DATA_STR != null ? new JSONTranslator(decoderData).parseJSONString(DATA_STR) : null;
	}

	// Read raw byte array from a File

	public static byte[] readFileToByteArray(File targetFile) throws IOException {
		return readFileToByteArray(new FileInputStream(targetFile));
	}

	public static byte[] readFileToByteArray(String targetFilePathName) throws IOException {
		return readFileToByteArray(new FileInputStream(targetFilePathName));
	}

	public static byte[] readFileToByteArray(String fileName, boolean isInternal) throws IOException {
		return isInternal ? readFileToByteArray(App.getContext().openFileInput(fileName)) : readFileToByteArray(fileName);
	}

	public static byte[] readFileToByteArray(FileInputStream inputStream) throws IOException {
		return StreamUtil.readInputStream(new BufferedInputStream(inputStream));
	}

}
