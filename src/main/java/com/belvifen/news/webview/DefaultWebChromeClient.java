/*
 * Connects a DefaultWebView to Android for pop-up windows, JavaScript alert and confirm dialogs,
 * load progress and file picking. Every file pick opens an ACTION_GET_CONTENT chooser from the
 * hosting Activity. That Activity must pass the result to ActivityResult, which either answers the
 * WebView's pending file callback or, for bridge picks, stores real paths in filePath and sends
 * the file names to the page through receiveFileNames. A later uploadFile call reads filePath,
 * writes a rotated_ copy of each image with its EXIF rotation applied, and posts the files. The
 * server reply goes back to the page through receiveUploadResult.
 */
package com.belvifen.news.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvifen.news.R;
import com.belvifen.news.base.BaseApplication;
import com.belvifen.news.constants.StaticUrl;
import com.belvifen.news.tools.AlertDialogManager;
import com.belvifen.news.utils.RealPathUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.net.URI;

public class DefaultWebChromeClient extends WebChromeClient {

	/**
	 * Request code for choosers opened for the page's own file input; ActivityResult tells it
	 * apart from the bridge code below.
	 */
	private static final int REQUEST_CODE_FILE_CHOOSER = 1001;
	/**
	 * Request code for choosers opened through openFileChooser(String, boolean, boolean); those
	 * results go to filePath instead of a WebView callback.
	 */
	private static final int REQUEST_CODE_FILE_CHOOSER_BRIDGE = 1003;

	private OnWebViewPageChangeListener mPageChangeListener = null;

	/**
	 * Single-Uri callback from the pre-Lollipop openFileChooser overloads; it is answered once and
	 * then cleared.
	 */
	private ValueCallback<Uri> filePathCallbackNormal;
	/**
	 * Uri-array callback from onShowFileChooser; it is answered once and then cleared.
	 */
	private ValueCallback<Uri[]> filePathCallbackLollipop;
	private Context context = null;
	private DefaultWebView webView = null;

	/**
	 * Paths picked through the bridge chooser, set by ActivityResult and read by uploadFile; a
	 * cancelled pick resets it to null.
	 */
	private String[] filePath;


	public DefaultWebChromeClient(Context context, DefaultWebView webView) {
		this.context = context;
		this.webView = webView;
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		// The new WebView is not added to any layout here; it only receives the first URL the page
		// opens in a new window.
		final DefaultWebView newWebView = new DefaultWebView(context);
		newWebView.init();

		// The transport must hold the new WebView before sendToTarget, so the page's window.open
		// has a target to load into.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(newWebView);	//새로운 WebView를 전달
		resultMsg.sendToTarget();
		newWebView.setWebViewClient(new WebViewClient() {

			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return handleUri(view, request.getUrl());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleUri(view, Uri.parse(url));
			}

			// Each URL the pop-up tries to load is parsed as an Intent and started, so an intent:
			// URI or a plain http link opens outside the app; returning true stops the pop-up from
			// loading it itself.
			private boolean handleUri(WebView view, Uri uri) {
				String url = uri.toString();
				BaseApplication.Log("onCreateWindow(). url : " + url);

				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					// The BROWSABLE category and the cleared component and selector limit the
					// intent to activities that accept browsable links, not a component named
					// inside the URI.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setSelector(null);
					}
					context.startActivity(intent);	//알수 없는 scheme이면 파싱때 에러가 발생함
				} catch (Exception e) {}

				// The pop-up view is taken out of the owning web view whether or not an activity
				// was started.
				webView.removeView(newWebView);
				return true;
			}
		});
		return true;
	}

	/**
	 * The pre-Lollipop overloads all lead to the three-argument one, where acceptType and capture
	 * are only logged and the chooser allows one file of any type.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		openFileChooser(uploadMsg, null);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		openFileChooser(uploadMsg, acceptType, null);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		this.filePathCallbackNormal = uploadMsg;
		BaseApplication.Log("openFileChooser(). acceptType : " + acceptType + ", capture : " + capture);

		startActivityForAllAcceptType(false, REQUEST_CODE_FILE_CHOOSER);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
		// Only one Lollipop callback may be pending; an older one is answered with null first so
		// its file input is released before it is replaced.
		if (filePathCallbackLollipop != null) {
			filePathCallbackLollipop.onReceiveValue(null);
			filePathCallbackLollipop = null;
		}

		filePathCallbackLollipop = uploadMsg;

		fileChooserParams.getAcceptTypes();
		boolean isCapture = fileChooserParams.isCaptureEnabled();
		boolean isMultiple = (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
		BaseApplication.Log("onShowFileChooser(). isCapture : " + isCapture + ", isMultiple : " + isMultiple);

		startActivityForAllAcceptType(isMultiple, REQUEST_CODE_FILE_CHOOSER);

		// Returning true tells the WebView that uploadMsg will be answered later, from
		// ActivityResult.
		return true;
	}

	/**
	 * The context must be an Activity or the cast throws ClassCastException; the result arrives in
	 * that Activity's onActivityResult, which has to forward it to ActivityResult.
	 */
	private void startActivityForAllAcceptType(boolean isMultiple, int requestCode) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
		i.setType("*/*");
		((Activity) context).startActivityForResult(Intent.createChooser(i, "File Chooser"), requestCode);
	}

	/**
	 * Page-initiated pick through the bridge; only isMultiple changes the chooser, and the request
	 * code routes the result into filePath.
	 */
	public void openFileChooser(String acceptType, boolean isMultiple, boolean useCamera) {
		startActivityForAllAcceptType(isMultiple, REQUEST_CODE_FILE_CHOOSER_BRIDGE);
	}

	/**
	 * Sends every path in filePath, together with uno, as one multipart POST to
	 * StaticUrl.FILE_UPLOAD. The page is answered through receiveUploadResult with the server body
	 * on success, or '{}' on a failed request or an exception while preparing the files.
	 */
	public void uploadFile(final String uno) {
		try {
			File[] file = null;
			if (filePath == null) filePath = new String[1];

			file = new File[filePath.length];
			for (int i = 0; i < file.length; i++) {
				// Spaces become %20 so URI.create accepts the path, e.g. file:/sdcard/My Pic.jpg
				// becomes file:/sdcard/My%20Pic.jpg.
				String path = filePath[i].replaceAll(" ", "%20");
				URI uri;
				// Image files are replaced by their rotated_ copy; other files are sent as they
				// are.
				if (checkImageFile(path)) {
					uri = rotateAndSaveImage(path);
				} else {
					uri = URI.create(path);
				}

				// File(URI) accepts only an absolute hierarchical file: URI and throws otherwise,
				// which ends in the '{}' reply below.
				file[i] = new File(uri);
			}

			RequestParams params = new RequestParams();
			params.put("uno", uno);
			params.put("file_attach", file);

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(StaticUrl.FILE_UPLOAD, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					final String result = new String(responseBody, 0, responseBody.length);
					BaseApplication.Log("uploadFile() success. result : " + result);

					// Posting to the view keeps loadUrl on the WebView's thread, whichever thread
					// delivers the response.
					webView.post(new Runnable() {
						@Override
						public void run() {
							// The reply is escaped because it is placed inside a single-quoted
							// JavaScript string.
							webView.loadUrl("javascript:receiveUploadResult('" + escapeJsString(result) + "');");
						}
					});
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, final Throwable error) {
					error.printStackTrace();

					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("javascript:receiveUploadResult('{}');");
						}
					});
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			// An error thrown before the request starts is reported to the page the same way as a
			// failed request.
			webView.loadUrl("javascript:receiveUploadResult('{}');");
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);

		// newProgress runs from 0 to 100 and is passed on unchanged.
		if (mPageChangeListener != null)
			mPageChangeListener.onPageProgress(newProgress);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		BaseApplication.Log("onJsAlert(). url : " + url + ", message : " + message);

		// Returning true after showing the app's own dialog makes the page's alert wait until the
		// button calls result.confirm().
		AlertDialogManager.showAlertDialog(context, message, context.getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		});
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		BaseApplication.Log("onJsAlert(). url : " + url + ", message : " + message);

		// The two buttons map to confirm and cancel, so the page's confirm() returns true or false
		// to match.
		AlertDialogManager.showAlertDialog(context, message, context.getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		}, context.getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		});

		return true;
	}

	/**
	 * Accepts a file whose lower-cased name ends in one of the listed extensions; the stored
	 * constructor file plays no part in accept.
	 */
	public class ImageFileFilter implements FileFilter {
		File file = null;
		private final String[] okFileExtensions = new String[]{"jpg", "png", "gif", "jpeg"};

		public ImageFileFilter(File file) {
			this.file = file;
		}

		public boolean accept(File file) {
			for (String extension : okFileExtensions) {
				// The match has no dot, so photo.JPG is accepted after lower-casing, e.g.
				// photo.jpg ends with jpg.
				if (file.getName().toLowerCase().endsWith(extension)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Returns true only when the result belonged to this client and was delivered. A result that
	 * is not OK answers every pending callback with null and clears filePath, so a cancelled pick
	 * does not leave the page's file input waiting.
	 */
	public boolean ActivityResult(int requestCode, int resultCode, Intent intent) {
		BaseApplication.Log("ActivityResult(). requestCode : " + requestCode + ", resultCode : " + resultCode);

		Uri[] uri = null;
		try {
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
					// On Lollipop and later, a multiple pick arrives as ClipData and a single pick
					// in getData; each URI is turned into a file: URI where possible.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (filePathCallbackLollipop == null) return false;

						ClipData clipData = intent.getClipData();
						if (clipData != null) {
							uri = new Uri[clipData.getItemCount()];
							for (int i = 0; i < clipData.getItemCount(); i++) {
								uri[i] = getResultUri(clipData.getItemAt(i).getUri());
								BaseApplication.Log("ActivityResult(). uri[" + i + "] : " + (uri[i] != null ? uri[i].toString() : "null"));
							}
						} else if (intent.getData() != null) {
							uri = new Uri[1];
							uri[0] = getResultUri(intent.getData());
							BaseApplication.Log("ActivityResult(). uri[" + 0 + "] : " + (uri[0] != null ? uri[0].toString() : "null"));
						}

						// uri stays null when the intent carries neither ClipData nor data, and
						// the page then gets no files.
						filePathCallbackLollipop.onReceiveValue(uri);
						filePathCallbackLollipop = null;
					} else {
						// The pre-Lollipop callback takes one Uri, so only the first ClipData item
						// is used.
						if (filePathCallbackNormal == null) return false;

						Uri u = null;
						ClipData clipData = intent.getClipData();
						if (clipData != null && clipData.getItemCount() > 0) {
							u = clipData.getItemAt(0).getUri();
						} else {
							u = intent.getData();
						}

						BaseApplication.Log("ActivityResult(). uri : " + (u != null ? u.toString() : "null"));

						filePathCallbackNormal.onReceiveValue(getResultUri(u));
						filePathCallbackNormal = null;
					}

					return true;
				} if (requestCode == REQUEST_CODE_FILE_CHOOSER_BRIDGE) {
					if (intent == null) return false;

					ClipData clipData = intent.getClipData();
					if (clipData != null) {
						uri = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							uri[i] = clipData.getItemAt(i).getUri();
						}
					} else if (intent.getData() != null) {
						uri = new Uri[1];
						uri[0] = intent.getData();
					}

					if (uri != null && uri.length > 0) {
						filePath = new String[uri.length];

						String fileNames = "";
						for (int i = 0; i < filePath.length; i++) {
							// getResultUri falls back to the picked content URI when no real path
							// is found, so filePath can hold content: strings as well.
							filePath[i] = getResultUri(uri[i]).toString();

							// The shown name is the last path segment, e.g. file:/sdcard/a.jpg and
							// file:/sdcard/b.pdf give a.jpg,b.pdf.
							String[] sp = filePath[i].split("/");
							if (i > 0) fileNames += ",";
							fileNames += sp[sp.length - 1];
							BaseApplication.Log("ActivityResult(). filePath[" + i + "] : " + filePath[i]);
						}
						webView.loadUrl("javascript:receiveFileNames('" + escapeJsString(fileNames) + "');");

						return true;
					}
				}
			} else {
				if (filePathCallbackLollipop != null) {
					filePathCallbackLollipop.onReceiveValue(null);
					filePathCallbackLollipop = null;
				}
				if (filePathCallbackNormal != null) {
					filePathCallbackNormal.onReceiveValue(null);
					filePathCallbackNormal = null;
				}

				filePath = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// False is returned for an unknown request code, an empty bridge pick, a missing callback
		// or an exception.
		return false;
	}

	// escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJsString(String value) {
		// Backslashes are doubled first so the backslashes added for quotes and newlines are not
		// doubled again, e.g. it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Turns a picked URI into a file: URI built from RealPathUtil's path, e.g. /storage/x.jpg
	 * gives file:/storage/x.jpg; a null uri stays null.
	 */
	private Uri getResultUri(Uri uri) {
		if (uri != null) {
			String realPath = RealPathUtil.getRealPath(context, uri);
			if (realPath != null) {
				return Uri.parse(ContentResolver.SCHEME_FILE + ":" + realPath);
			}
		}

		// With no real path the picked URI itself is handed on.
		return uri;
	}

	/**
	 * Decodes the image, applies its EXIF rotation and writes it as a quality-100 JPEG named
	 * rotated_<name> beside the source, returning a URI with the source's scheme. Null or empty
	 * input returns null, and an undecodable file throws. The finally block recycles the bitmaps
	 * and closes the stream on both the normal and the error path.
	 */
	private URI rotateAndSaveImage(String url) throws Exception {
		Bitmap original = null,
				rotated = null;
		FileOutputStream fos = null;
		URI uri = null;
		try {
			if (url == null || "".equals(url)) return null;
			Uri u = Uri.parse(url);

			String scheme = u.getScheme();
			String filePath = u.getPath();

			original = BitmapFactory.decodeFile(filePath);
			if (original == null) {
				throw new Exception("not found file");
			}

			ExifInterface exif = new ExifInterface(filePath);
			int rotationInDegrees = exifOrientationToDegrees(exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
			rotated = rotate(original, rotationInDegrees);
			if (rotated == null) {
				throw new Exception("error creating rotated bitmap");
			}

			// For /sdcard/DCIM/a.png, parent is /sdcard/DCIM/, fileName is a.png and the copy is
			// /sdcard/DCIM/rotated_a.png, whose content is JPEG.
			String parent = filePath.substring(0, filePath.lastIndexOf("/") + 1);
			String fileName = filePath.substring(parent.length(), filePath.length());

			String newFilePath = parent + "rotated_" + fileName;
			fos = new FileOutputStream(newFilePath);
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			// With the file scheme this gives file:/sdcard/DCIM/rotated_a.png, which uploadFile
			// then opens as a File.
			uri = new URI(scheme, null, newFilePath, null);
		} catch (Exception e) {
			throw e;
		} finally {
			if (original != null)
				original.recycle();
			if (rotated != null)
				rotated.recycle();
			if (fos != null) {
				fos.close();
			}
		}

		return uri;
	}

	/**
	 * Returns the input as it is when degrees is 0 or bitmap is null. Otherwise it rotates the
	 * bitmap about its centre and, if a new bitmap was made, recycles the input and returns the
	 * new one. On OutOfMemoryError the unrotated input is returned.
	 */
	public Bitmap rotate(Bitmap bitmap, int degrees) {
		Bitmap rotatedBitmap = null;

		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != rotatedBitmap) {
					bitmap.recycle();
					bitmap = rotatedBitmap;
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Uses the same extension rule as ImageFileFilter, applied to the whole URL string; null or
	 * empty gives false.
	 */
	private boolean checkImageFile(String url) {
		String[] okFileExtensions = {"jpg", "png", "gif", "jpeg"};
		if (url == null || "".equals(url)) return false;

		for (String extension : okFileExtensions) {
			if (url.toLowerCase().endsWith(extension)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * DefaultWebView's setter calls this so that load progress reaches the same listener.
	 */
	public void setOnWebViewPageChangeListener(OnWebViewPageChangeListener listener) {
		mPageChangeListener = listener;
	}

	/**
	 * EXIF의 orientation 값을 회전각도로 리턴한다.
	 * @param exifOrientation ExifInterface.getAttributeInt
	 * @return degree 값
	 */
	public int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;

		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;

		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;

		}

		// Any other value, including ORIENTATION_NORMAL and the flipped orientations, maps to 0,
		// so those images are copied without rotation.
		return 0;

	}

}
