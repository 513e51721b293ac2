/*
 * Shows a document in a WebView-based PDF viewer and drives mobile signing of it against the
 * server at the user's domain. onCreate copies the app's java.net cookies into the WebView and
 * loads the viewer. getfilehinhkiso fetches the user's signature images and, once one is chosen
 * into HINH_ANH, starts SignTask. A reply whose responseCode starts with 0 stores the returned
 * file reference in srcNewFile and starts UpdateFileTask, which records the new file and then
 * opens confirmForwardDialogKiSo. That dialog forwards or approves the document, or lists the
 * original and signed files for download, setting fileName and fileNamevatly for the next signing.
 */
package vn.veldetra.qlvbdh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.veldetra.adapter.TextAdapter;
import vn.veldetra.bean.Attach;
import vn.veldetra.bean.User;
import vn.veldetra.common.IOUtils;
import vn.veldetra.common.LoadTask;
import vn.veldetra.common.SuccessCallBack;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Util;
import vn.veldetra.vanban.VBDiChuyenFragment;
import vn.veldetra.vanban.VBDiFragment;
import vn.veldetra.vanban.VanBan;

public class ViewActivity_kiso extends Activity {

	public static final int PROCESS = 0;
	/**
	 * Replaces PROCESS in type for users flagged isHaGiang. confirmForwardDialogKiSo uses it to
	 * decide whether the signed document is approved instead of forwarded.
	 */
	private static final int PROCESS_HA_GIANG = 4;
	/**
	 * Shared by the signing steps. SignTask.onPreExecute shows it, and it is dismissed by
	 * SignTask.onPostExecute, UpdateFileTask and the dialog buttons, so those paths expect
	 * SignTask to have run first.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Spinner shown at the end of onCreate while the viewer page loads. CallBack.onPageFinished
	 * and a successful UpdateFileTask dismiss it.
	 */
	vn.veldetra.util.Progress progress;

	public int type;

	/**
	 * Display name and server path of the file to sign. SignTask sends them as fileName and file,
	 * and UpdateFileTask as nameOldFile and srcOldFile. A pick in the file list of
	 * confirmForwardDialogKiSo sets both.
	 */
	private String fileName;
	private String fileNamevatly;

	/**
	 * Reply message of a successful SignTask, read as path~name. For docs/a.pdf~a_ky.pdf,
	 * UpdateFileTask sends srcNewFile docs/a.pdf and nameNewFile a_ky.pdf. Without a ~ the [1]
	 * index throws, and that task returns errorNotOK2.
	 */
	String srcNewFile = "";
	VanBan vanBan;
	private String maCV;
	User user = User.getInstance();
	String diDong = "";
	private String strDomain;
	/**
	 * Signature image sent as image by SignTask. It is either the single server value or the
	 * source of the item picked in the list. While the list is built, it briefly holds all values
	 * joined with semicolons.
	 */
	private String HINH_ANH;
	private String tenanh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view);

		Intent intent = getIntent();
		// Document code used in the approve URL, in the VanBan built after signing and as
		// maCongVan in UpdateFileTask.
		this.maCV = getIntent().getStringExtra("maCV");

		this.strDomain = vn.veldetra.bean.User.getInstance().domain;
		// Turns a local number such as 0123 into 84123 by replacing the first digit. diDong must
		// be non-null here.
		diDong = vn.veldetra.bean.User.getInstance().diDong;
		// a user with no mobile number still sees the document
		if (diDong.length() > 0) diDong = "84" + diDong.substring(1);

		// type defaults to 0, which is PROCESS, so for a user with isHaGiang set it becomes
		// PROCESS_HA_GIANG.
		if (User.getInstance().isHaGiang && this.type == PROCESS) {
			this.type = PROCESS_HA_GIANG;
		}
		Log.d("diDong", diDong);
		// This viewer address is used only to look up cookies; the page actually loaded is the
		// pdfkysov3 one below. The linkurl extra must be present, because trim on a missing extra
		// would throw.
		String linkurl = "https://docviewer.example/PdfViewerV3/Web/Viewer.html?file="
				+ intent.getStringExtra("linkurl");
		Log.d("intent linkwebviwe",
				intent.getStringExtra("linkurl").trim());
		String linkwebviwe = intent.getStringExtra("linkurl").trim();

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The cast requires the process-wide CookieHandler to be a java.net.CookieManager. Its
		// cookies, collected by HttpURLConnection requests, are copied so the viewer's requests
		// carry the same session.
		CookieStore cookieStore = ((java.net.CookieManager) CookieHandler
				.getDefault()).getCookieStore();
		URI uri;
		try {
			uri = new URI(linkurl);
		} catch (Exception e) {
			// a file name a URI does not take; the cookies go by host and path alone
			uri = URI.create(linkurl.substring(0, linkurl.indexOf('?')));
		}

		// The store matches by the URI's host and path. An empty result simply skips the loop.
		List<HttpCookie> listCookies = cookieStore.get(uri);
		String urlToString = uri.toString();
		for (HttpCookie cookie : listCookies) {
			StringBuilder cookieString = new StringBuilder(cookie.toString());
			// Domain and path are appended so the WebView keeps the cookie with the same scope it
			// has in the Java store.
			cookieString.append("; " + "domain=" + cookie.getDomain());
			cookieString.append("; " + "path=" + cookie.getPath());

			// Every cookie is set under the V3 viewer address rather than the pdfkysov3 one loaded
			// below; both are on the same host.
			cookieManager.setCookie(urlToString, cookieString.toString());
		}

		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// CallBack keeps navigation on the viewer host and dismisses progress when a page
		// finishes.
		webView.setWebViewClient(new CallBack());
		Log.d("Open Link", urlToString);

		// Exposes the bridge to the page's scripts under the name MyFunction.
		webView.addJavascriptInterface(new ButtonClickJavascriptInterface(this),
				"MyFunction");
		webView.getSettings().setJavaScriptEnabled(true);

		// The document link is percent-encoded so its own ? and & stay inside the file parameter.
		webView.loadUrl("https://docviewer.example/pdfkysov3/index.html?file="
				+ android.net.Uri.encode(linkwebviwe));

		Log.d("Open Link web",
				"https://docviewer.example/pdfkysov3/index.html?file="
						+ android.net.Uri.encode(linkwebviwe));
		// Shown after loadUrl starts. CallBack.onPageFinished dismisses it, and that callback also
		// fires for each later page loaded.
		progress = vn.veldetra.util.Progress.show(ViewActivity_kiso.this);

	}

	/**
	 * Bridge object for page scripts. Its one method only logs the string the page passes.
	 */
	public class ButtonClickJavascriptInterface {
		Context mContext;

		ButtonClickJavascriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void onButtonClick(String str) {

			Log.d("data From Web:", str);
		}
	}

	
	/**
	 * Runs on a new thread and GETs the given URL, expecting JSON whose responseMessage array
	 * lists signature templates with HINH_ANH and TEN_CHU_KY. One template is used at once,
	 * several are offered in a list, and none gives a toast. The chosen image goes into HINH_ANH,
	 * and SignTask posts to FileCAMobileHandler.ashx on the user's domain. Dialogs and toasts go
	 * through runOnUiThread because this is not the main thread.
	 */
	public void getfilehinhkiso(final String chuoi) {
		new Thread(new Runnable() {
			public void run() {

				URL url = null;
				try {
					url = new URL(chuoi);
					Log.d("FileListSignatureHandler url", url.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) url
							.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
				}

				InputStream in = null;
				try {
					in = connection.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
				}

				StringBuilder sb = new StringBuilder();

				try {
					// Only a 200 reply is parsed. Any other status shows a toast, and an
					// IOException from the status call is only logged.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(in));
						String result = null;
						try {
							result = IOUtils.toString(reader);
						} catch (IOException e2) {
							e2.printStackTrace();
							return;
						}

						Log.i("resultPost FileListSignatureHandler ", result);
						JSONObject jsonObject = null;
						try {
							// A body that cannot be read or is not JSON ends the thread after
							// logging, with nothing shown to the user.
							jsonObject = new JSONObject(result);
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}

						try {

							JSONArray signatures = jsonObject.getJSONArray("responseMessage");

							if (signatures.length() == 1) {
								for (int k = 0; k < signatures.length(); k++) {
									HINH_ANH = signatures.getJSONObject(k)
											.get("HINH_ANH").toString();
									Log.d("HINH_ANH", HINH_ANH);
									try {
										String docpdf = "http://"
												+ vn.veldetra.bean.User
														.getInstance().domain
												+ "/Ajax/FileCAMobileHandler.ashx";
										SignTask runner = new SignTask();
										runner.execute(docpdf);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							} else if (signatures.length() > 1) {

								final List<Attach> listFile = new ArrayList<Attach>();
								listFile.clear();
								// Both strings are rebuilt from empty so values from an earlier
								// call do not enter the list.
								HINH_ANH = "";
								tenanh = "";
								for (int k = 0; k < signatures.length(); k++) {
									HINH_ANH = HINH_ANH
											+ signatures.getJSONObject(k)
													.get("HINH_ANH")
													.toString() + ";";
									tenanh = tenanh
											+ signatures.getJSONObject(k)
													.get("TEN_CHU_KY")
													.toString() + ";";
								}
								Log.d("tenanh image ", tenanh);
								Log.d("HINH_ANH image ", HINH_ANH);
								// split drops trailing empty pieces. Names A and B with images
								// x.png and y.png give A;B; and x.png;y.png;, so two pieces each.
								// If the last image is empty, x.png;; yields one piece, and the i
								// < filecv.length check leaves that item's source unset instead of
								// reading past the array.
								String[] linkCongVan = tenanh.split(";");
								String[] filecv = HINH_ANH.split(";");

								for (int i = 0; i < linkCongVan.length; i++) {

									Attach a = new Attach();
									a.name = linkCongVan[i];
									if (i < filecv.length)
										a.source = filecv[i];
									listFile.add(a);

								}
								Log.d("listFile image ", "" + listFile.size());
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										AlertDialog.Builder builder = new AlertDialog.Builder(
												ViewActivity_kiso.this);
										View view = LayoutInflater.from(
												ViewActivity_kiso.this)
												.inflate(
														R.layout.dialog_download,
														null);
										builder.setView(view);
										// The dialog_download layout is reused as the picker with
										// a new title. btnCancel closes both this dialog and
										// progressDialog, and any error from those dismissals is
										// swallowed.
										final Dialog dialog = builder.create();
										dialog.show();
										Button btnCancel = (Button) dialog
												.findViewById(R.id.btnCancel);
                                        TextView title = (TextView) dialog
                                                .findViewById(R.id.listDownloadFileText);
                                        title.setText("Chọn mẫu chữ kí!");
										btnCancel
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View view) {

														try {

															dialog.dismiss();
															progressDialog
																	.dismiss();
														} catch (Exception e) {
														}

													}
												});

										ListView listTongKiSo = (ListView) dialog
												.findViewById(R.id.listDownloadFile);

										listTongKiSo.setAdapter(new TextAdapter(
												ViewActivity_kiso.this,
												listFile));

										listTongKiSo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												Attach attach = listFile
														.get(position);
												final String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD
														.replace(
																"{TEN_FILE}",
																attach.source)
														.replace(
																"{DOMAIN}",
																strDomain);
												// The picked item's source replaces the joined list
												// in HINH_ANH before SignTask reads it.
												HINH_ANH = attach.source;
												Log.d("serviceLink image",
														serviceLink);
												try {
													String docpdf = "http://"
															+ vn.veldetra.bean.User
																	.getInstance().domain
															+ "/Ajax/FileCAMobileHandler.ashx";
													SignTask runner = new SignTask();
													runner.execute(docpdf);
												} catch (Exception e) {
													e.printStackTrace();
												}

											}
										});

									}
								});
							} else if (signatures.length() == 0) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										Toast.makeText(
												ViewActivity_kiso.this,
												"Không tìm thấy dữ liệu mẫu kí số!!!",
												Toast.LENGTH_LONG).show();

									}
								});

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// Reached only after a 200 reply that was read and parsed; the early
						// returns above skip the close.
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {

						runOnUiThread(new Runnable() {


							@Override
							public void run() {
								Toast.makeText(ViewActivity_kiso.this,
										"Không tìm thấy dữ liệu!!!",
										Toast.LENGTH_LONG).show();
							}
						});

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		  }
		).start();
	}

    /**
     * Handles the approve reply from LoadTask. Sections equal to ok, in any case, means success
     * and pops back to VBDiFragment. optString gives an empty string for a missing key, which
     * falls to the approve error, and unparsable data shows the generic error.
     */
    SuccessCallBack duyetVanBan = new SuccessCallBack() {

        @Override
        public void success(String data) {
            try {
                JSONObject result = new JSONObject(data);
                if ("ok".equals(result.optString("Sections").toLowerCase())) {
                    Toast.makeText(ViewActivity_kiso.this,R.string.approve_success, Toast.LENGTH_LONG).show();
                    MainActivity.popToFragment(VBDiFragment.class);

                } else {
                    Util.showMessage(ViewActivity_kiso.this, R.string.approve_error);
                }
            } catch (Exception ex) {
                Log.e("ERROR", ex.toString());
                Util.showMessage(ViewActivity_kiso.this, R.string.error);
            }
        }
    };

    /**
     * Yes-handler of the approve confirmation. It fills MA_DV, MA_CV and DOMAIN into DUYET_VAN_BAN
     * and loads the result with duyetVanBan as callback.
     */
    DialogInterface.OnClickListener duyetClick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String url = Constant.DUYET_VAN_BAN
                    .replace("{MA_DV}", User.getInstance().maDonVi)
                    .replace("{MA_CV}", maCV)
                    .replace("{DOMAIN}", strDomain);
            new LoadTask(ViewActivity_kiso.this, duyetVanBan).execute(url);
        }
    };

	/**
	 * Called by UpdateFileTask with the signed file's path. Yes closes the dialogs and either asks
	 * to approve (PROCESS_HA_GIANG) or opens VBDiChuyenFragment in CHUYEN_VT mode with vanBan. No
	 * opens a list of the original and signed files for download.
	 */
	public void confirmForwardDialogKiSo(final String dsfile) {
		// the document just signed, for the forwarding and the file list below
		vanBan = new VanBan();
		vanBan.maCongVan = maCV;
		vanBan.tenCongVan = fileName;
		vanBan.linkCongVan = fileNamevatly;

		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setTitle("").setMessage("Ký số thành công, chuyển văn thư phát hành!")
				.setPositiveButton("Có", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// progressDialog was shown by SignTask and is closed here as well as after
						// UpdateFileTask.
						progressDialog.dismiss();
						
						if (type == PROCESS_HA_GIANG) {
	                        // chỉ cho duyệt
	                        Util.showConfirmMessage(ViewActivity_kiso.this, getString(R.string.confirm_approve), duyetClick);
	                    } else {
	                        VBDiChuyenFragment chuyenVan = VBDiChuyenFragment.newInstance(vanBan);
	                        chuyenVan.type = VBDiChuyenFragment.CHUYEN_VT;
	                        MainActivity.addFragment(chuyenVan);
	                    }


					}
				})
				.setNegativeButton("Không", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										ViewActivity_kiso.this);
								View view = LayoutInflater.from(
										ViewActivity_kiso.this).inflate(
										R.layout.dialog_download, null);
								builder.setView(view);
								final Dialog dialog = builder.create();
								dialog.show();
								Button btnCancel = (Button) dialog
										.findViewById(R.id.btnCancel);

								btnCancel
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View view) {
												dialog.dismiss();
												progressDialog.dismiss();
											}
										});
								final List<Attach> listFile = new ArrayList<Attach>();
								listFile.clear();
								// Example: tenCongVan a.pdf, linkCongVan up/a.pdf and dsfile
								// up/a_ky.pdf give names [a.pdf, up/a_ky.pdf] and sources
								// [up/a.pdf, up/a_ky.pdf]. The signed file is listed under its
								// path because dsfile fills both strings.
								String tencongvandxetrinh = vanBan.tenCongVan
										+ ";" + dsfile;
								String linkcongvandxetrinh = vanBan.linkCongVan
										+ ";" + dsfile;
								String[] linkCongVan = tencongvandxetrinh
										.split(";");
								String[] filecv = linkcongvandxetrinh
										.split(";");

								for (int i = 0; i < linkCongVan.length; i++) {

									Attach a = new Attach();
									a.name = linkCongVan[i];
									if (i < filecv.length)
										a.source = filecv[i];
									listFile.add(a);

								}

								ListView listTongKiSo = (ListView) dialog
										.findViewById(R.id.listDownloadFile);

								listTongKiSo.setAdapter(new TextAdapter(
										ViewActivity_kiso.this, listFile));

								listTongKiSo
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												Attach attach = listFile
														.get(position);
												final String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD
														.replace(
																"{TEN_FILE}",
																attach.source)
														.replace(
																"{DOMAIN}",
																strDomain);
												// The pick becomes the current file, so a later
												// SignTask signs this one. The vanBan built earlier
												// keeps its previous values.
												fileName = attach.name;
												fileNamevatly = attach.source;
												Log.d("serviceLink kiso",
														serviceLink);
												Log.d("fileName kiso", fileName);
												Log.d("fileNamevatly kiso",
														fileNamevatly);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// Util.downLoad gets the RElATIVE_DOCUMENT_DOWNLOAD
														// address with the picked source and the user's
														// domain filled in.
														Util.downLoad(
																ViewActivity_kiso.this,
																serviceLink,
																fileName);
													}
												});
											}
										});
							}
						});


					}
				}

				).show();

	}

	/**
	 * WebViewClient that keeps the WebView on the viewer host and ends the load spinner.
	 */
	class CallBack extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// MyFunction is for the viewer's own pages: links to other sites are not followed
			if (url.startsWith("https://docviewer.example/"))
				view.loadUrl(url);
			// Returning true means the WebView never follows a link by itself. Addresses on the
			// viewer host are loaded explicitly, and all others are dropped.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			progress.dismiss();

		}
	}

	/**
	 * Second signing step, started by SignTask on success. It posts the old and new file details
	 * for maCV to FileUpdateCAMobileHandler.ashx. On a responseCode starting with 0 it opens
	 * confirmForwardDialogKiSo for the new file path. It shows its own progressDialog1 but also
	 * dismisses the shared progressDialog.
	 */
	class UpdateFileTask extends AsyncTask<String, Void, String> {

		private ProgressDialog progressDialog1;

		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog1 = ProgressDialog.show(
							ViewActivity_kiso.this, "", "Đang kí số!");

				}
			});
		}

		/**
		 * Returns the first line of a 200 reply, errorNotOK1 for any other status, or errorNotOK2
		 * for any exception, including a srcNewFile without ~.
		 */
		protected String doInBackground(String... urls) {
			try {

				URL url = new URL(urls[0]);
				Log.d("url kiso", urls[0]);
				Log.d("url kiso", urls[0]);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("maCongVan", maCV);
				jsonObject.put("srcOldFile", fileNamevatly);
				jsonObject.put("srcNewFile", srcNewFile.split("~")[0]);
				jsonObject.put("nameOldFile", fileName);
				jsonObject.put("nameNewFile", srcNewFile.split("~")[1]);

				Log.e("params capnhat", jsonObject.toString());
				HttpURLConnection urlConnection = null;
				try {
					urlConnection = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
				}
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type",
						"application/json");
				urlConnection.setRequestProperty("Accept", "application/json");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				// Method and headers must be set before getOutputStream, which connects. The
				// status is read only after the body is written and closed.
				OutputStream os = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(jsonObject.toString());
				writer.flush();
				writer.close();
				os.close();

				int responseCode = urlConnection.getResponseCode();
				Log.d("responseCode:", "" + responseCode);

				if (responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(urlConnection
									.getInputStream()));
					StringBuffer response = new StringBuffer("");
					// only the first line of the reply is used
					String line = br.readLine();
					if (line != null) {
						response.append(line);
					}

					br.close();


					return response.toString();
				} else {
					return new String("errorNotOK1");
				}

			} catch (Exception e) {
				Log.d("ERROR:", e.getMessage().toString());
				return new String("errorNotOK2");
			}
		}

		protected void onPostExecute(final String result) {
			Log.d("resultPost capnhapfile ", result);
			progressDialog1.dismiss();
			// The two sentinel strings mark failure; anything else is treated as the JSON reply.
			if (result.equalsIgnoreCase("errorNotOK1")
					|| result.equalsIgnoreCase("errorNotOK2")) {
				if (result.equalsIgnoreCase("errorNotOK1")) {
					Log.d("error", "Không thể lấy dữ liệu errorNotOK1");
				}
				if (result.equalsIgnoreCase("errorNotOK2")) {
					Log.d("error", "Không thể lấy dữ liệu errorNotOK2");
				}
				Toast.makeText(ViewActivity_kiso.this,
						"Không lấy được file id kí số!!!",
						Toast.LENGTH_LONG).show();

			} else {
				JSONObject jsonObject = null;
				try {
					try {
						jsonObject = new JSONObject(result);
					} catch (JSONException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										ViewActivity_kiso.this,
										"Chưa nhập mã pin hoặc số điện thoại không có kí số!!!",
										Toast.LENGTH_LONG).show();
							}
						});
					}
					// responseCode is read as status|rest, and only the part before the first | is
					// compared. So 0|done counts as success, while 1|x shows the failure toast.
					String maFileID = jsonObject.get("responseCode").toString();

					Log.d("maFileID", maFileID.split("\\|")[0]);
					if (maFileID.split("\\|")[0].equals("0")) {
						String responseMessage = jsonObject.get(
								"responseMessage").toString();
						Log.d("responseMessage", responseMessage);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.dismiss();
								progress.dismiss();
								// Passes only the path half of srcNewFile, which the dialog's list
								// then shows as both name and source.
								confirmForwardDialogKiSo(srcNewFile.split("~")[0]);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ViewActivity_kiso.this,
										"Không lấy được file id kí số!!!",
										Toast.LENGTH_LONG).show();
							}
						});

					}
					

					progressDialog.dismiss();

				} catch (Exception e) {
					Log.d("Error maFileID: ", e.getMessage());
				}
			}
		}
	}

	/**
	 * First signing step. It posts a signing request built from the user, the current file and
	 * HINH_ANH, and on success hands the returned file reference to UpdateFileTask.
	 */
	class SignTask extends AsyncTask<String, Void, String> {

		private ProgressDialog progressDialog1;

		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Shows the shared progressDialog rather than its own field, so the dialogs
					// and UpdateFileTask can dismiss it later.
					progressDialog = ProgressDialog.show(
							ViewActivity_kiso.this, "", "Đang kí số!");

				}
			});
		}

		protected String doInBackground(String... urls) {
			try {

				URL url = new URL(urls[0]);
				Log.d("url kiso", urls[0]);
				JSONObject jsonObject = new JSONObject();

				// Besides the fixed service settings, the request carries the 84-form number
				// diDong, the current file from fileNamevatly and fileName, the user's ID and job
				// title, and the chosen signature image.
				jsonObject.put("uri",
						"http://203.0.113.10/signservice/rest/signature/byBase64/list");
				jsonObject.put("msspProvider", "gov");
				jsonObject.put("messageDisplay", "Ky so sim");
				jsonObject.put("sdt", diDong);
				jsonObject.put("file", fileNamevatly);
				jsonObject.put("fileName", fileName);
				jsonObject.put("macanbo", vn.veldetra.bean.User.getInstance().ID);
				jsonObject.put("mode", "GRAPHIC_AND_DESCRIPTION");
				jsonObject.put("side", "BOTTOM");
				jsonObject.put("page", "-1");
				jsonObject
						.put("signer", vn.veldetra.bean.User.getInstance().tenchucvu);
				jsonObject.put("image", HINH_ANH);

				Log.e("params kiso", jsonObject.toString());
				HttpURLConnection urlConnection = null;
				try {
					urlConnection = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
				}
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type",
						"application/json");
				urlConnection.setRequestProperty("Accept", "application/json");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				OutputStream os = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(jsonObject.toString());
				writer.flush();
				writer.close();
				os.close();

				// getResponseCode blocks until the server answers, which is why this work sits in
				// doInBackground.
				int responseCode = urlConnection.getResponseCode();
				Log.d("responseCode:", "" + responseCode);

				if (responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(urlConnection
									.getInputStream()));
					StringBuffer response = new StringBuffer("");
					// only the first line of the reply is used
					String line = br.readLine();
					if (line != null) {
						response.append(line);
					}

					br.close();

					return response.toString();
				}

				else {
					return new String("errorNotOK1");
				}

			} catch (Exception e) {
				Log.d("ERROR:", e.getMessage().toString());
				return new String("errorNotOK2");
			}
		}

		protected void onPostExecute(final String result) {
			Log.d("resultPost ", result);
			// Both sentinels show the same toast and close progressDialog. errorNotOK1 means a
			// non-200 status; errorNotOK2 means an exception.
			if (result.equalsIgnoreCase("errorNotOK1")
					|| result.equalsIgnoreCase("errorNotOK2")) {
				if (result.equalsIgnoreCase("errorNotOK1")) {
					Log.d("error", "Không thể lấy dữ liệu errorNotOK1");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(ViewActivity_kiso.this,
									"Không lấy được file id kí số!!!",
									Toast.LENGTH_LONG).show();

						}
					});
					progressDialog.dismiss();
				}
				if (result.equalsIgnoreCase("errorNotOK2")) {
					Log.d("error", "Không thể lấy dữ liệu errorNotOK2");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(ViewActivity_kiso.this,
									"Không lấy được file id kí số!!!",
									Toast.LENGTH_LONG).show();

						}
					});
					progressDialog.dismiss();

				}

			} else {
				JSONObject jsonObject = null;
				try {
					try {
						jsonObject = new JSONObject(result);
						// The dialog closes once the reply parses. A non-JSON reply closes it and
						// shows a toast on the UI thread instead.
						progressDialog.dismiss();
					} catch (JSONException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								Toast.makeText(
										ViewActivity_kiso.this,
										"Chưa nhập mã pin hoặc số điện thoại không có kí số!!!",
										Toast.LENGTH_LONG).show();
							}
						});
					}

					String maFileID = jsonObject.get("responseCode").toString();

					Log.d("maFileID", maFileID.split("\\|")[0]);
					if (maFileID.split("\\|")[0].equals("0")) {
						String responseMessage = jsonObject.get("responseMessage")
								.toString();

						Log.d("responseMessage", responseMessage);
						// Holds the path~name reply that UpdateFileTask splits.
						srcNewFile = responseMessage;
						String docpdf = "http://" + vn.veldetra.bean.User.getInstance().domain
								+ "/Ajax/FileUpdateCAMobileHandler.ashx";
						// the update task announces the signing once the file is updated
						UpdateFileTask runner = new UpdateFileTask();
						runner.execute(docpdf);

					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ViewActivity_kiso.this,
										"Không lấy được file id kí số!!!",
										Toast.LENGTH_LONG).show();
							}
						});
					}
					// Dismissed on both branches. Dismissing a dialog that is already closed has
					// no effect.
					progressDialog.dismiss();

				} catch (Exception e) {
					Log.d("Error maFileID: ", e.getMessage());
				}
			}

		}

	}
}
