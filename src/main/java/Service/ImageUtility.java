/*
 * Static image helpers. They fetch bitmaps over HTTP, save bitmaps as JPEG files under the app
 * folder on external storage, and apply EXIF rotation. They also convert dp to pixels, crop to a
 * circle and format colours as hex. Both saveImage forms write to
 * root/App_FOLDER[/Folder]/name.jpg and return a saveImageResult whose filename becomes "-1" when
 * any step throws.
 */
package Service;

import Model.GlobalValue;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;

import com.bradeto.payamneshan.NenoApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class ImageUtility {

	/**
	 * Returns null when the connection or decoding fails.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			// The stream is closed before the connection is disconnected.
			myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return myBitmap;
	}

	public static saveImageResult saveImage(String Folder, String ImageUrl,
			String FileName) {
		saveImageResult result = new saveImageResult();
		String AppName = GlobalValue.App_FOLDER;
		// A non-empty Folder gets a leading slash, so "pics" gives .../App/pics and an empty one
		// saves straight into the app folder.
		if (!Folder.isEmpty() && Folder != "") {
			Folder = "/" + Folder;
		}
		// loadBitmap yields null on failure, and compress on it then throws; the catch below turns
		// that into filename "-1".
		Bitmap bmImg = loadBitmap(ImageUrl);
		try {
			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root + "/" + AppName + Folder);

			if (!myDir.exists()) {
				// mkdirs also creates any missing parent folders.
				myDir.mkdirs();
			}
			// address is the full path with ".jpg", while filename keeps the bare name the caller
			// passed.
			result.address = root + "/" + AppName + Folder + "/" + FileName
					+ ".jpg";
			result.filename = FileName;

			File filename = new File(myDir.getAbsolutePath() + "/" + FileName
					+ ".jpg");
			FileOutputStream out = new FileOutputStream(filename);

			// Quality 90 on the 0–100 JPEG scale.
			bmImg.compress(Bitmap.CompressFormat.JPEG, 90, out);

			out.flush();
			out.close();

			ContentValues image = new ContentValues();

			image.put(Images.Media.TITLE, AppName);
			image.put(Images.Media.DISPLAY_NAME, FileName);
			image.put(Images.Media.DESCRIPTION, "App Image");
			image.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
			image.put(Images.Media.MIME_TYPE, "image/jpg");
			image.put(Images.Media.ORIENTATION, 0);

			File parent = filename.getParentFile();
			image.put(Images.ImageColumns.BUCKET_ID, parent.toString()
					.toLowerCase().hashCode());
			image.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, parent.getName()
					.toLowerCase());
			image.put("_size", filename.length());
			image.put("_data", filename.getAbsolutePath());

		} catch (Exception e) {
			e.printStackTrace();
			// Callers must check filename for "-1"; address may already hold a path even though no
			// file was written.
			result.filename = "-1";
		}
		return result;
	}

	/**
	 * Reads the image from a content URI and caps its width at 800. It turns it upright from its
	 * EXIF orientation and saves it under a fresh random name at quality 70. The processed bitmap
	 * is returned with the result.
	 */
	public static saveImageResult saveImage(String Folder, Uri imageUri) {
		saveImageResult result = new saveImageResult();
		try {
			int MaxWidth = 800;
			InputStream input = NenoApp
					.getContext().getContentResolver()
					.openInputStream(imageUri);
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			// The width becomes 800 and the height keeps the aspect ratio, so 1600x900 ends 800x450.
			if (bitmap.getWidth() > MaxWidth) {
				// Integer division truncates the height: 1000x333 gives 333*800/1000 = 266.4,
				// stored as 266.
				bitmap = Bitmap.createScaledBitmap(bitmap, MaxWidth, bitmap.getHeight() * MaxWidth / bitmap.getWidth(),
						false);
			}

			// EXIF orientation 6, 8 and 3 mean the picture must turn 90, 270 and 180 degrees
			// clockwise. Rotation runs after scaling, so a 1600x1200 image tagged 6 becomes
			// 800x600 and then 600x800.
			ExifInterface ei = new ExifInterface(imageUri.getPath());
			if ("6".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				bitmap = rotate(bitmap, 90);
			} else if ("8".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				bitmap = rotate(bitmap, 270);
			} else if ("3".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
				bitmap = rotate(bitmap, 180);
			}

			String AppName = GlobalValue.App_FOLDER;
			if (!Folder.isEmpty() && Folder != "") {
				Folder = "/" + Folder;
			}
			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root + "/" + AppName + Folder);

			if (!myDir.exists()) {
				myDir.mkdirs();
			}
			// A random UUID name means each call writes a new file and never overwrites an earlier
			// one.
			result.filename = UUID.randomUUID().toString();
			result.address = root + "/" + AppName + Folder + "/"
					+ result.filename + ".jpg";

			File filename = new File(myDir.getAbsolutePath() + "/"
					+ result.filename + ".jpg");
			FileOutputStream out = new FileOutputStream(filename);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			
			// The returned bitmap is the scaled and rotated one, matching what was written to
			// disk.
			result.bitmap=bitmap;
			out.flush();
			out.close();

			ContentValues image = new ContentValues();

			image.put(Images.Media.TITLE, AppName);
			image.put(Images.Media.DISPLAY_NAME, result.filename);
			image.put(Images.Media.DESCRIPTION, "App Image");
			image.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
			image.put(Images.Media.MIME_TYPE, "image/jpg");
			image.put(Images.Media.ORIENTATION, 0);

			File parent = filename.getParentFile();
			image.put(Images.ImageColumns.BUCKET_ID, parent.toString()
					.toLowerCase().hashCode());
			image.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, parent.getName()
					.toLowerCase());
			image.put("_size", filename.length());
			image.put("_data", filename.getAbsolutePath());

		} catch (Exception e) {
			e.printStackTrace();
			result.filename = "-1";
		}
		return result;
	}

	/**
	 * Rotates the whole bitmap about its origin with filtering on; 90 or 270 degrees swap width
	 * and height.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix mtx = new Matrix();
		mtx.postRotate(degrees);

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}

	/**
	 * Any exception, whether a bad URL, a network error or undecodable data, leaves the result
	 * null.
	 */
	public static Bitmap loadBitmap(String url) {
		Bitmap bm = null;
		try {
			InputStream is = new URL(url).openStream();
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi/160 is the scale against the 160 dpi baseline: 10 dp at 480 dpi gives 10 * 3
		// = 30 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Copies the image into a same-size ARGB_8888 bitmap clipped to the largest centred circle. A
	 * new bitmap starts transparent, so the corners stay clear. For 200x100 the centre is (99.5,
	 * 49.5) and the radius is 50.
	 */
	public static Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		int targetWidth = scaleBitmapImage.getWidth();
		int targetHeight = scaleBitmapImage.getHeight();
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		path.addCircle(((float) targetWidth - 1) / 2,
				((float) targetHeight - 1) / 2,
				(Math.min(((float) targetWidth), ((float) targetHeight)) / 2),
				Path.Direction.CCW);

		canvas.clipPath(path);
		canvas.drawBitmap(scaleBitmapImage, new Rect(0, 0, scaleBitmapImage.getWidth(),
				scaleBitmapImage.getHeight()), new Rect(0, 0, targetWidth,
				targetHeight), null);
		return targetBitmap;
	}

	public static String convertIntToHex(int intColor) {
		// The mask drops the alpha byte, so 0x80FF0000 becomes "FF0000"; %06X zero-pads to six
		// digits.
		return String.format("%06X", (0xFFFFFF & intColor));
	}
	public static Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// insertImage adds the bitmap to the shared MediaStore gallery with the title "Title" and
		// returns its content URI as a string.
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Only the Uri-based saveImage fills bitmap; the URL-based one leaves it null.
	 */
	public static class saveImageResult {
		public String filename;
		public String address;
		public Bitmap bitmap;
	}

	public Uri getUriByUrl(Context inContext,String Url){
		Uri uri = null;
		try {
			Bitmap bmp = loadBitmap(Url);
			// Any failure in loading or inserting leaves uri null.
			uri = getImageUri(inContext, bmp);
		}catch (Exception ex){}
		return uri;
	}
}
