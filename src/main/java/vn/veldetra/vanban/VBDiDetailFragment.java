package vn.veldetra.vanban;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.veldetra.adapter.ProcessAdapter;
import vn.veldetra.adapter.TextAdapter;
import vn.veldetra.bean.Attach;
import vn.veldetra.bean.User;
import vn.veldetra.common.Common;
import vn.veldetra.common.IOUtils;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.common.LoadTask;
import vn.veldetra.common.SuccessCallBack;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.qlvbdh.ViewActivity;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Progress;
import vn.veldetra.util.Util;

public class VBDiDetailFragment extends BaseFragment {
	/**
	 * Mode values for type. PROCESS and UPDATE show the routing buttons. VIEW hides them and the
	 * signing button. PROCESS_HA_GIANG relabels the three routing buttons as reject, forward to
	 * leader and approve.
	 */
	public static final int PROCESS = 0;
	public static final int VIEW = 1;
	public static final int UPDATE = 2;
	/**
	 * Assigned only in onCreateView, from PROCESS, when User.isHaGiang is set; the click listeners
	 * and confirmForwardDialogKiSo branch on it.
	 */
	private static final int PROCESS_HA_GIANG = 4;
	/**
	 * Read in onCreateView and again in every click listener, so a caller must set it before the
	 * view is created; left at its default of 0 it means PROCESS.
	 */
	public int type;

	final String TAG = getClass().getSimpleName();
    /**
     * Display name and stored path of the attachment chosen for viewing or signing. The picker
     * handlers set both. SignTask and SignAtPositionTask send them as fileName and file, and
     * UpdateFileTask sends them as the old name and old path.
     */
    private String fileName;
	private String fileNamevatly;

	private Button btXem, btChuyenCV, btChuyenLD, btChuyenVT;

	private Button btnKySo;
	private ImageView img_chamkiso;
	private ProgressDialog progressDialog;
	/**
	 * Hosts the signing viewer page that readfileWebview loads; it is hidden again after a
	 * successful positioned signature.
	 */
	WebView webview;

    private String strDomain, maCV, tenanh;
	private  String typeFile;
	VanBan vanBan;
	TextView txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9, txt10,
			txt11, txt12;
	/**
	 * Rows for the process list; loadProcessList appends to it and the adapter created in
	 * onCreateView reads from the same list.
	 */
	List listProcess = new ArrayList();
	ProcessAdapter adapterProcess;

	/**
	 * Template for fetching a file's base64 content; showListFileCA replaces {tenFile} and
	 * {domain} before starting GetFileBase64DataAsyncTask.
	 */
	String urlGetBase64Data = Constant.SERVER_DOMAIN + "selectThongTinFileCA.jsp?D={domain}&tenFile={tenFile}";

	/**
	 * Endpoint for AsyncTaskKySo, taken from the system property kyso.server when that property is
	 * set and from the built-in default otherwise.
	 */
	String urlKySo = System.getProperty("kyso.server", "https://203.0.113.10/VNPTsignature/rest/signature/byBase64");
	String urlUpdateFileCA = Constant.SERVER_DOMAIN + "updateFileCA.jsp";

	/**
	 * Holds the file content that GetFileBase64DataAsyncTask fetched, for AsyncTaskKySo to embed
	 * in its request body.
	 */
	String base64Str = "";

	/**
	 * Signed content and name taken from AsyncTaskKySo's reply, which AsyncTaskUpdateFileCA then
	 * posts back.
	 */
	String base64StrResult = "";
	String fileNameResult = "";
	User user = User.getInstance();
	/**
	 * Signature image source and label sent as image and signer. Single-image lookups set them
	 * straight from the reply. The multi-image path first joins all entries with ';' and then
	 * overwrites them with the entry the user picks.
	 */
	private String HINH_ANH, TEN_CHU_KY;
	/**
	 * Signing phone number in the 84-prefixed form the signing click handlers build; the sign
	 * tasks send it as sdt.
	 */
	String diDong = "";
	String mobilePKIType = "";
	/**
	 * Position reported by the viewer page. The strings are the raw values from
	 * ButtonClickJavascriptInterface, and the float fields are what SignAtPositionTask rounds and
	 * sends.
	 */
	private String llx, lly, urx,  ury, page;
	/**
	 * Reply of a successful signature, in the form path~name. It stays empty until then, so the
	 * view button adds nothing for it: a.pdf; splits back to just a.pdf because trailing empty
	 * pieces are dropped.
	 */
	String srcNewFile = "";
	private float llx1, lly1, urx1,  ury1;
	/**
	 * Keeps the document on the new instance; type still has to be set by the caller before the
	 * view is created.
	 */
	public static VBDiDetailFragment newInstance(VanBan vb) {
		VBDiDetailFragment result = new VBDiDetailFragment();
		result.vanBan = vb;

		return result;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The remap happens before anything else, so the visibility and label checks later in this
		// method and in the listeners see the internal mode.
		if(User.getInstance().isHaGiang && type == PROCESS){
			type = PROCESS_HA_GIANG;
		}
		View result = inflater
				.inflate(R.layout.fragment_vanban_di_detail, container, false);

		// A missing argument bundle makes getString throw; the catch turns that into an empty
		// document code.
		Bundle b = getArguments();

		Log.d("AAAA","TraceDev");

		try {
			maCV = b.getString("ma_cong_van_di");
		} catch (Exception e) {
			 maCV = "";
		}

		String canBo = user.ID;

		strDomain = User.getInstance().domain;
		((TextView) result.findViewById(R.id.title_di))
				.setText("Văn bản đi -> Chi tiết");

		webview = (WebView) result.findViewById(R.id.custom_webview);

		txt1 = (TextView) result.findViewById(R.id.trich_yeu_index);
		txt2 = (TextView) result.findViewById(R.id.cq_ban_hanh_index);
		txt3 = (TextView) result.findViewById(R.id.noi_nhan_index);
		txt4 = (TextView) result.findViewById(R.id.noi_luu_index);
		txt5 = (TextView) result.findViewById(R.id.cap_do_index);
		txt6 = (TextView) result.findViewById(R.id.so_kh_index);
		txt7 = (TextView) result.findViewById(R.id.nguoi_ky_index);
		txt8 = (TextView) result.findViewById(R.id.so_ban_ph_index);
		txt9 = (TextView) result.findViewById(R.id.linh_vuc_index);
		txt10 = (TextView) result.findViewById(R.id.loai_index);
		txt11 = (TextView) result.findViewById(R.id.nhan_vien_tao_index);
		txt12 = (TextView) result.findViewById(R.id.ngay_luu_index);

		ListView listviewProcess = (ListView) result
				.findViewById(R.id.listview_process);

		adapterProcess = new ProcessAdapter(getActivity(), listProcess);
		listviewProcess.setAdapter(adapterProcess);

		// Both loads start together and finish independently. LoadDetail fills vanBan and the text
		// fields, and the JSON task fills the process list; {MA_CV} and {MA_DINH_DANH} get the
		// document code and the domain.
		new LoadDetail().execute(Constant.VB_DI_CHI_TIET.replace("{MA_CV}",
				maCV).replace("{MA_DINH_DANH}", strDomain));
		new LoadJsonTask(getActivity(), loadProcessList).execute(Constant.PROCESS
				.replace("{MA_CV}", maCV).replace("{MA_DINH_DANH}", strDomain));

		// Found button
		btXem = (Button) result.findViewById(R.id.bt_xem_vbdi);
		// The view button lists the document's attachments plus any newly signed file and opens or
		// downloads the one chosen.
		btXem.setOnClickListener(btnxemfileOnClickListener);

		btChuyenCV = (Button) result.findViewById(R.id.bt_chuyen_cv_id);
		btChuyenCV.setOnClickListener(clickListener2);

		btChuyenLD = (Button) result.findViewById(R.id.bt_chuyen_LD_id);
		// The update variant is used only in UPDATE mode. Every other mode gets the plain leader
		// variant, including PROCESS_HA_GIANG, where the label reads forward to leader.
		btChuyenLD.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VBDiChuyenFragment fm = VBDiChuyenFragment.newInstance(vanBan);
				if (type == UPDATE)
					fm.type = VBDiChuyenFragment.CHUYEN_LD_UPDATE;
				else
					fm.type = VBDiChuyenFragment.CHUYEN_LD;
				MainActivity.addFragment(fm);
			}
		});

		btChuyenVT = (Button) result.findViewById(R.id.bt_chuyen_VT_id);
		btChuyenVT.setOnClickListener(clickListener4);

		btnKySo = (Button) result.findViewById(R.id.btnKySo);
		img_chamkiso = (ImageView) result.findViewById(R.id.img_chamkiso);

			// This visibility is overridden just below by isKySo, and again by the VIEW mode
			// check.
			btnKySo.setVisibility(View.VISIBLE);
			btnKySo.setOnClickListener(btnKySoOnClickListener);

		// Signs without choosing a position by fetching the user's signature images, which leads
		// to SignTask. The image is made visible by readfileWebview, which runs after an
		// attachment was picked, so fileName and fileNamevatly are already set.
		img_chamkiso.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getfilehinhkiso(getURLCA()
						+ "/Ajax/FileListSignatureHandler.ashx?mcb=" + user.ID);
			}
		});

		// Runs on every view creation and replaces the process-wide default socket factory for
		// HTTPS connections; see the method.
		disableSSLCertificateChecking();

		if(User.getInstance().isKySo)
			btnKySo.setVisibility(View.VISIBLE);
		else
			btnKySo.setVisibility(View.GONE);


		// Mode is applied last. VIEW hides routing and signing. UPDATE hides the CV and LD buttons
		// when MA_TINH is STG and otherwise relabels them as update actions. PROCESS_HA_GIANG
		// relabels all three routing buttons.
		if (type == VIEW) {
			btChuyenCV.setVisibility(View.GONE);
			btChuyenLD.setVisibility(View.GONE);
			btChuyenVT.setVisibility(View.GONE);
			btnKySo.setVisibility(View.GONE);
		} else if (type == UPDATE) {
			if (User.getInstance().MA_TINH.equalsIgnoreCase("STG")) {
				btChuyenCV.setVisibility(View.GONE);
				btChuyenLD.setVisibility(View.GONE);
			} else {
				btChuyenCV.setText("Cập nhât chuyển CV");
				btChuyenLD.setText("Cập nhật chuyển LĐ");
			}
		} else if (type == PROCESS_HA_GIANG) {
			btChuyenCV.setText(getString(R.string.reject));
			btChuyenLD.setText(getString(R.string.forward_leader));
			btChuyenVT.setText(getString(R.string.approve));
		}

		return result;
	}

	public String getURLCA(){
		try{
			String s = user.domain;
			if(!s.contains("https://") && !s.contains("http://")){
				s = "http://" + s;
			}
			return s;
		}catch (Exception ex){
			throw new RuntimeException(ex);
		}
	}
	/**
	 * Fetches the current user's signature images on a worker thread and signs without a position.
	 * One image goes straight to SignTask, several open a picker whose choice starts SignTask, and
	 * none shows a toast. The chosen image and label land in HINH_ANH and TEN_CHU_KY, which
	 * SignTask sends.
	 */
	public void getfilehinhkiso(String chuoi){

		new Thread(new Runnable() {
			@Override
			public void run() {

					Log.d("DevDepTrai","QuaChuan");

					URL url = null;
					try {
						url = new URL(chuoi);
						Log.d("FileListSignal", url.toString());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					HttpURLConnection connection = null;
					try {
						connection = (HttpURLConnection) url.openConnection();
					} catch (IOException e) {
						e.printStackTrace();
					}
					InputStream inputStream = null;
					try {
						// getInputStream sends the request. A network failure or an HTTP error
						// status lands in this catch, which shows a toast on the UI thread and
						// ends the thread.
						inputStream = connection.getInputStream();
					} catch (IOException e) {
						e.printStackTrace();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(), "Không tìm thấy dữ liệu!!!", Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(inputStream));
					String resultPost = null;

					int response_code = 0;

					try {

						response_code = connection.getResponseCode();

						Log.d("responseCodeTraceDev",response_code+"");

						// Check if successful connection made
						if (response_code == HttpURLConnection.HTTP_OK) {

							Log.d("DevDepTrai","QuaChuan");


							try {
								resultPost = IOUtils.toString(br);

							} catch (IOException e) {
								e.printStackTrace();
							}

							Log.i("resultPost ", resultPost);

							// Response successful
							JSONObject jRoot = null;
							try {
								jRoot = new JSONObject(resultPost);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							JSONArray jArray = null;
							try {
								jArray = jRoot.getJSONArray("responseMessage");
								Log.d("TraceDevCheckJarr",""+jArray.length());

								// With exactly one image nothing needs choosing, so the loop runs
								// once and signing starts right away.
								if (jArray.length() == 1){
									for (int i = 0; i < jArray.length(); i++) {
										HINH_ANH = jArray.getJSONObject(i).get(
												"HINH_ANH").toString();
										TEN_CHU_KY = jArray.getJSONObject(i).get(
												"TEN_CHU_KY").toString();
										Log.d("HINH_ANH", HINH_ANH);
										try {
											String chuoi = getURLCA()
													+ "/Ajax/FileCAMobileHandler.ashx";
											new SignTask().execute(chuoi);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								}
								else if(jArray.length() > 1) {

									Log.d("TraceDevCheckJarr",""+jArray.length());
									final List listFile = new ArrayList();

									listFile.clear();

									HINH_ANH = "";
									TEN_CHU_KY = "";

									for (int i = 0; i < jArray.length(); i++) {
										HINH_ANH += jArray.getJSONObject(i).get(
												"HINH_ANH").toString() + ";";
										TEN_CHU_KY += jArray.getJSONObject(i).get(
												"TEN_CHU_KY").toString() + ";";
									}

									Log.d("tenanh image ",TEN_CHU_KY);
									Log.d("HINH_ANH image ",HINH_ANH);

									String[] fileNames = TEN_CHU_KY.split(";");
									String[] fileSources = HINH_ANH.split(";");

									for (int i = 0; i < fileNames.length; i++) {
										Attach atm = new Attach();
										atm.name = fileNames[i];
										if (i < fileSources.length)
											atm.source = fileSources[i];
										listFile.add(atm);
									}
									Log.d("listFile image ", ""+listFile.size());

									// The picker dialog has to be built on the UI thread because
									// this code runs on the worker thread.
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													getActivity());
											builder.setView(LayoutInflater.from(
													getActivity()).inflate(
													R.layout.dialog_download, null));
											AlertDialog dialog = builder.create();
											dialog.show();
											Button btnCancel = (Button) dialog
													.findViewById(R.id.btnCancel);
											TextView listoption = (TextView) dialog.findViewById(R.id.listDownloadFileText);
											listoption.setText("Chọn mẫu chữ kí!");

											// Cancel closes the picker and also leaves the screen
											// with back. Errors are swallowed, for example a
											// progressDialog that is still null because no signing
											// task has run yet.
											btnCancel
													.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															try {
																dialog.dismiss();
																progressDialog.dismiss();

																getActivity().onBackPressed();
															} catch (Exception ex) {

															}

														}
													});

											ListView lv = (ListView) dialog
													.findViewById(R.id.listDownloadFile);
											TextAdapter ListAdapter = new TextAdapter(
													getActivity(), listFile);

											lv.setAdapter(ListAdapter);

											lv.setOnItemClickListener(new OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													Attach atm = (Attach) listFile
															.get(position);

													// chuẩn bị source
													String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD
															.replace(
																	"{TEN_FILE}",
																	atm.source)
															.replace("{DOMAIN}",
																	strDomain);

													// The picked entry replaces the joined strings, so
													// SignTask sends only this image and label;
													// serviceLink above is only logged.
													HINH_ANH = atm.source;
													TEN_CHU_KY = atm.name;

													Log.d("serviceLink image",
															serviceLink);

													try {
														String chuoi = getURLCA()
																+ "/Ajax/FileCAMobileHandler.ashx";
														new SignTask().execute(chuoi);
													} catch (Exception ex) {
														ex.printStackTrace();
													}

												}
											});
										}
									});

								}
								else if(jArray.length() == 0){
									Log.d("TraceDevCheckJarr",""+jArray.length());
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													getActivity(),
													"Không tìm thấy dữ liệu mẫu kí số!!!",
													Toast.LENGTH_LONG).show();
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							try {
								br.close();
							} catch (IOException e) {
								e.printStackTrace();
							}

						} else {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											getActivity(),
											"Không tìm thấy dữ liệu!!!",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}


		}).start();

	}

	/**
	 * Performs the same image lookup as getfilehinhkiso, but each outcome starts
	 * SignAtPositionTask, which also sends the page and rectangle that
	 * ButtonClickJavascriptInterface stored before calling this. data is only logged here.
	 */
	public void getfilehinhkiso_vitri(final String chuoi, final String data){

		new Thread(new Runnable() {
			@Override
			public void run() {

				Log.d("virti chuoi",chuoi);
				Log.d("virti data",data);

				URL url = null;
				try {
					url = new URL(chuoi);
					Log.d("FileListSigna", url.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
				}
				InputStream inputStream = null;
				try {
					inputStream = connection.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), "Không tìm thấy dữ liệu!!!", Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(inputStream));
				String resultPost = null;

				Log.d("AABBCC",""+br);
				try {


					Log.d("responseCode: ", "" + connection.getResponseCode());

					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {



						try {
							resultPost = IOUtils.toString(br);
							Log.d("TraceDevcheckinputstr","AAAAA"+resultPost);


						} catch (IOException e) {
							e.printStackTrace();
						}

						Log.i("resultPost FileList", resultPost);

						// Response successful
						JSONObject jRoot = null;
						try {
							jRoot = new JSONObject(resultPost);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONArray jArray = null;
						try {
							jArray = jRoot.getJSONArray("responseMessage");
							Log.d("DevCheckgetJSONArray",""+jArray);
							Log.d("DevCheckgetJSONArray Length",""+jArray.length());

							// With a single image the positioned signature starts at once with
							// that image.
							if (jArray.length() == 1){
								for (int i = 0; i < jArray.length(); i++) {
									HINH_ANH = jArray.getJSONObject(i).get(
											"HINH_ANH").toString();
									TEN_CHU_KY = jArray.getJSONObject(i).get(
											"TEN_CHU_KY").toString();

									Log.d("HINH_ANH 1", HINH_ANH);
									Log.d("TEN_CHU_KY 1", TEN_CHU_KY);

									Log.d("BQ", "BQ");
									try {
										String dataurl = getURLCA()
												+ "/Ajax/FileCAMobileHandler.ashx";
										new SignAtPositionTask().execute(dataurl);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
							else if(jArray.length() > 1) {

								final List listFile = new ArrayList();

								listFile.clear();

								HINH_ANH = "";
								TEN_CHU_KY = "";

								for (int i = 0; i < jArray.length(); i++) {
									HINH_ANH += jArray.getJSONObject(i).get(
											"HINH_ANH").toString() + ";";
									TEN_CHU_KY += jArray.getJSONObject(i).get(
											"TEN_CHU_KY").toString() + ";";
								}

								Log.d("tenanh image ",TEN_CHU_KY);
								Log.d("HINH_ANH image ",HINH_ANH);

								String[] fileNames = TEN_CHU_KY.split(";");
								String[] fileSources = HINH_ANH.split(";");

								for (int i = 0; i < fileNames.length; i++) {
									Attach atm = new Attach();
									atm.name = fileNames[i];
									if (i < fileSources.length)
										atm.source = fileSources[i];
									listFile.add(atm);
								}
								Log.d("listFile image ", ""+listFile.size());

								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												getActivity());
										builder.setView(LayoutInflater.from(
												getActivity()).inflate(
												R.layout.dialog_download, null));
										AlertDialog dialog = builder.create();
										dialog.show();
										Button btnCancel = (Button) dialog
												.findViewById(R.id.btnCancel);
										TextView listoption = (TextView) dialog.findViewById(R.id.listDownloadFileText);
										listoption.setText("Chọn mẫu chữ kí!");

										// Unlike the picker in getfilehinhkiso, cancelling here
										// keeps the user on this screen.
										btnCancel
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														try {
															dialog.dismiss();
															progressDialog.dismiss();
														} catch (Exception ex) {

														}

													}
												});

										ListView lv = (ListView) dialog
												.findViewById(R.id.listDownloadFile);
										TextAdapter ListAdapter = new TextAdapter(
												getActivity(), listFile);

										lv.setAdapter(ListAdapter);

										lv.setOnItemClickListener(new OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view,
													int position, long id) {
												Attach atm = (Attach) listFile
														.get(position);

												// chuẩn bị source
												String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD
														.replace(
																"{TEN_FILE}",
																atm.source)
														.replace("{DOMAIN}",
																strDomain);



												HINH_ANH = atm.source;
												TEN_CHU_KY = atm.name;

												Log.d("serviceLink image",
														serviceLink);

												try {
													// The picker is closed before the task starts; the
													// chosen image and label are already in the shared
													// fields the task reads.
													dialog.dismiss();
													String chuoi = getURLCA()
															+ "/Ajax/FileCAMobileHandler.ashx";
													new SignAtPositionTask().execute(chuoi);
												} catch (Exception ex) {
													ex.printStackTrace();
												}

											}
										});
									}
								});

							}
							else if(jArray.length() == 0){
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												getActivity(),
												"Không tìm thấy dữ liệu mẫu kí số!!!",
												Toast.LENGTH_LONG).show();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getActivity(),
										"Không tìm thấy dữ liệu!!!",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}


		}).start();

	}

	/**
	 * Computes an HMAC of VALUE keyed by KEY, both UTF-8, with the named algorithm and returns it
	 * as hex text. Any failure, such as an unknown algorithm name, is rethrown unchecked. The
	 * ReadFileVBHandler links pass this value as secure, computed over the stored file path.
	 */
	public  String hmacSha(String KEY, String VALUE, String SHA_TYPE){
		try{
			Log.d("filename hmacSha: ",VALUE);
			Log.d("SHA_TYPE hmacSha: ",SHA_TYPE);
			SecretKeySpec key = new SecretKeySpec(KEY.getBytes("UTF-8"), SHA_TYPE);
			Mac mac = Mac.getInstance(SHA_TYPE);
			mac.init(key);
			byte[] bytes =mac.doFinal(VALUE.getBytes("UTF-8"));
			// lowercase hex encoding of the MAC
			byte[] hexArrays={0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66};
			byte[] hexChars=new byte[bytes.length * 2];
			int v;
			// Each byte becomes two characters. v is masked to 0..255, v>>>4 gives the high nibble
			// and v&0x0F the low one, and both index the 16-entry table; byte 0xAB gives indices
			// 10 and 11. A 32-byte HmacSHA256 result yields 64 characters.
			for (int j=0;j<bytes.length;j++){
				v=bytes[j]&0xFF;
				hexChars[j * 2] =hexArrays[v>>>4];
				hexChars[j * 2 + 1] = hexArrays[v &0x0F];
			}
			return new String(hexChars);
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	/**
	 * On a worker thread, checks that the handler at chuoi1 answers 200. If it does, it opens
	 * ViewActivity with an HMAC-signed link to the stored file fileNamevatly1; for any other
	 * status it shows Util.downloadDialog for the document's link instead.
	 */
	public void readfile(final String chuoi1,final String fileName1,final String fileNamevatly1) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url = null;
				try {
					url = new URL(chuoi1);
					Log.d("readfile url", url.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					// The stream is opened only to send the request; the status code checked next
					// is what decides the branch.
					conn.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					Log.d("responseCode readfile: ", conn.getResponseCode() + "");

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						String key="YOUR_HMAC_KEY";
						String secure=hmacSha(key,fileNamevatly1,"HmacSHA256");
						String linkfile= getURLCA()+"/Ajax/ReadFileVBHandler.ashx?file="+fileNamevatly1+"&secure="+secure;
						Log.d("khoabaomat readfile: ",secure);
						Log.d("khoabaomat linkfile: ",linkfile);

						// Only spaces in the stored path are escaped, as %20; every other
						// character is kept as it is.
						linkfile = linkfile.replace(" ", "%20");

						Log.d("link linkfile: ",linkfile);

						Intent i = new Intent(getContext(), ViewActivity.class);
						i.putExtra("linkurl", linkfile);
						startActivity(i);

					}
					else {
						Log.d("Kysokhongduoc2","BBB");

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Util.downloadDialog(getActivity(),
										vanBan.linkCongVan,
										vanBan.linkCongVan);
							}
						});
					}
				}catch (IOException e) {
					e.printStackTrace();
				}
			}


		}).start();

	}

	/**
	 * Loads the signing viewer into the embedded WebView for the stored file fileNamevatly1,
	 * reached through the same HMAC-signed handler link as readfile. The page receives the link as
	 * its file parameter and calls back through the MyFunction bridge, whose onButtonClick starts
	 * positioned signing.
	 */
	public void readfileWebview(final String chuoi1,final String fileName1,final String fileNamevatly1) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				String key="YOUR_HMAC_KEY";
				String secure=hmacSha(key,fileNamevatly1,"HmacSHA256");
				String linkfile= getURLCA()+"/Ajax/ReadFileVBHandler.ashx?file="+fileNamevatly1+"&secure="+secure;
				Log.d("khoabaomat readfile: ",secure);
				Log.d("khoabaomat linkfile: ",linkfile);

				final String link = linkfile.replace(" ", "%20");

				Log.d("link linkfile: ",link);

				// WebView calls have to happen on the UI thread; only building the link runs on
				// the worker thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webview.setVisibility(View.VISIBLE);
						img_chamkiso.setVisibility(View.VISIBLE);

						// Returning true stops the default handling for every link; the viewer's
						// own pages are loaded into this same view by hand.
						webview.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								// MyFunction is for the viewer's own pages: links to other sites are not followed
								if (url.startsWith("https://viewer.example/"))
									view.loadUrl(url);
								return true;
							}
						});

						webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
						// Scale 1, together with overview mode and a wide viewport, starts the
						// page zoomed out to its full width.
						webview.setInitialScale(1);
						webview.getSettings().setLoadWithOverviewMode(true);
						webview.getSettings().setUseWideViewPort(true);
						webview.getSettings().setJavaScriptEnabled(true);
						webview.setHorizontalScrollBarEnabled(false);
						ButtonClickJavascriptInterface buttonClickJavascriptInterface =
								new ButtonClickJavascriptInterface(getContext());
						// The bridge is added before loadUrl so the page about to load can call
						// it; the second setJavaScriptEnabled repeats the earlier setting.
						webview.addJavascriptInterface(buttonClickJavascriptInterface, "MyFunction");
						webview.getSettings().setJavaScriptEnabled(true);

						// Uri.encode escapes the whole link, including its own ? and &, so it
						// arrives as a single file parameter value.
						webview.loadUrl("https://viewer.example/pdfkysov3/index.html?file="+Uri.encode(link));

						Log.d("webview.loadUrl", "https://viewer.example/pdfkysov3/index.html?file=" + Uri.encode(link));
					}
				});

			}
		}).start();

	}

	/**
	 * Form-encodes every key and value as key=value pairs joined by &, in the order keys() returns
	 * them, using value.toString(). {a: x y, b: 1} gives a=x+y&b=1, and an empty object gives an
	 * empty string.
	 */
	public  String getPostDataString(JSONObject params) throws Exception {

		StringBuilder result = new StringBuilder();
		boolean first = true;

		Iterator<String> itr = params.keys();

		while(itr.hasNext()){

			String key= itr.next();
			Object value = params.get(key);

			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(key, "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(value.toString(), "UTF-8"));

		}
		return result.toString();
	}

		/**
		 * Approve action for PROCESS_HA_GIANG: fills in the unit code, document code and domain of
		 * the approve template and passes the reply to duyetVanBan.
		 */
		DialogInterface.OnClickListener duyetClick = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = Constant.DUYET_VAN_BAN.replace("{MA_DV}",
						User.getInstance().maDonVi).replace("{MA_CV}", maCV);
					url = url.replace("{DOMAIN}", strDomain);
				new LoadTask(getActivity(), duyetVanBan).execute(url);
			}
		};

		// SUCCESS CALLBACK
		SuccessCallBack duyetVanBan = new SuccessCallBack() {
			@Override
			public void success(String result) {
				// Success means Sections equals ok in any letter case. A missing Sections gives an
				// empty string and the approve error, and unparseable JSON gives the generic
				// error. On success the back stack returns to VBDiFragment.
				try {
					JSONObject json = new JSONObject(result);
					String node = json.optString("Sections");
					if ("ok".equals(node.toLowerCase())) {
						Toast.makeText(getActivity(),
								R.string.approve_success, Toast.LENGTH_LONG)
								.show();
						MainActivity.popToFragment(VBDiFragment.class);
					} else {
						Util.showMessage(getActivity(), R.string.approve_error);
					}
				} catch (Exception ex) {
					Log.e(TAG, ex.toString());
					Util.showMessage(getActivity(), R.string.error);
				}
			}
		};

		/**
		 * Reject action: the return template needs only the document code and the domain; the
		 * reply goes to traLaiVanBan.
		 */
		DialogInterface.OnClickListener traVanBanClick = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = Constant.TRA_LAI_VAN_BAN.replace("{MA_CV}", maCV);
					url = url.replace("{DOMAIN}", strDomain);
				new LoadTask(getActivity(), traLaiVanBan).execute(url);
			}
		};

		// SUCCESS CALLBACK
		SuccessCallBack traLaiVanBan = new SuccessCallBack() {
			@Override
			public void success(String result) {
				// Uses the same ok test as duyetVanBan, with the save messages; success also pops
				// back to VBDiFragment.
				try {
					JSONObject json = new JSONObject(result);
					String node = json.optString("Sections");
					if ("ok".equals(node.toLowerCase())) {
						Toast.makeText(getActivity(), R.string.save_success,
								Toast.LENGTH_LONG).show();
						MainActivity.popToFragment(VBDiFragment.class);
					} else {
						Util.showMessage(getActivity(), R.string.save_error);
					}
				} catch (Exception ex) {
					Log.e(TAG, ex.toString());
					Util.showMessage(getActivity(), R.string.error);
				}
			}
		};

		/**
		 * First routing button. UPDATE and PROCESS open the CV forwarding screen in their own
		 * variants, PROCESS_HA_GIANG asks to confirm a reject, and VIEW does nothing because the
		 * button is hidden there.
		 */
		OnClickListener clickListener2 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				VBDiChuyenFragment fm = VBDiChuyenFragment.newInstance(vanBan);
				if (type == UPDATE) {
					fm.type = VBDiChuyenFragment.CHUYEN_CV_UPDATE;
					MainActivity.addFragment(fm);
				} else if (type == PROCESS) {
					fm.type = VBDiChuyenFragment.CHUYEN_CV;
					MainActivity.addFragment(fm);
				} else if (type == PROCESS_HA_GIANG) {
					Util.showConfirmMessage(getActivity(), getString(R.string.confirm_reject), traVanBanClick);
				}
			}
		};

		/**
		 * Third routing button. In PROCESS_HA_GIANG it confirms and approves in place; in every
		 * other mode it opens the VT forwarding screen.
		 */
		OnClickListener clickListener4 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == PROCESS_HA_GIANG) {
					Util.showConfirmMessage(getActivity(), getString(R.string.confirm_approve), duyetClick);
				} else {
					VBDiChuyenFragment fm = VBDiChuyenFragment.newInstance(vanBan);
					fm.type = VBDiChuyenFragment.CHUYEN_VT;
					MainActivity.addFragment(fm);
				}
			}
		};

	/***
	 * Xin ky so gui len web di dong
	 */

	OnClickListener btnKySoOnClickListener_tudong = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Signing without the viewer. It sets the phone and provider, lists the document's
			// attachments and, once one is chosen, starts getfilehinhkiso, which leads to
			// SignTask.
			diDong = User.getInstance().SDT_KY_SO;
			mobilePKIType = User.getInstance().MOBILE_PKI_TYPE;
			// The first character of the stored number is replaced with 84, so 0xyz becomes 84xyz;
			// an empty number makes substring throw.
			diDong="84"+diDong.substring(1);
			Log.d("diDongAAA",diDong);
			Log.d("mobilePKIType",mobilePKIType);

			// This domain, read from preferences, shadows the field and is used only for the
			// logged serviceLink.
			final String strDomain = getActivity()
					.getSharedPreferences("user_infor", Context.MODE_PRIVATE).getString("domain",
							null);

			final List listFile = new ArrayList();

			listFile.clear();

			String temp = vanBan.tenCongVan;
			String temp1 = vanBan.linkCongVan;

			// Names and stored paths are paired by index; if there are fewer paths than names, the
			// extra entries keep an unset source.
			String[] fileNames = temp.split(";");
			String[] fileSources = temp1.split(";");

			for (int i = 0; i < fileNames.length; i++) {
				Attach atm = new Attach();
				atm.name = fileNames[i];
				if (i < fileSources.length)
					atm.source = fileSources[i];
				listFile.add(atm);
			}

			// An empty name list still splits into one empty entry and so takes this single-file
			// branch.
			if (listFile.size() == 1) {
				Attach atm = (Attach) listFile.get(0);

				// chuẩn bị source
				String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD
						.replace("{TEN_FILE}", atm.source).replace(
								"{DOMAIN}", strDomain);

				fileName = atm.name;
				fileNamevatly = atm.source;

				Log.d("serviceLink kiso", serviceLink);
				Log.d("fileName kiso", fileName);
				Log.d("fileNamevatly kiso", fileNamevatly);

				try {
					String chuoi = getURLCA()
							+ "/Ajax/FileListSignatureHandler.ashx?mcb=" + user.ID;
					getfilehinhkiso(chuoi);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

					}
				});
			} else {


				// Several attachments: the picker is built on the UI thread, and the chosen entry
				// sets fileName and fileNamevatly before the image lookup starts.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setView(LayoutInflater.from(getActivity())
								.inflate(R.layout.dialog_download, null));
						AlertDialog dialog = builder.create();
						dialog.show();
						Button btnCancel = (Button) dialog
								.findViewById(R.id.btnCancel);

						btnCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									dialog.dismiss();
									progressDialog.dismiss();

									getActivity().onBackPressed();

								} catch (Exception ex) {
								}

							}
						});

						ListView lv = (ListView) dialog
								.findViewById(R.id.listDownloadFile);
						TextAdapter ListAdapter = new TextAdapter(getActivity(), listFile);

						lv.setAdapter(ListAdapter);

						lv.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								Attach atm = (Attach) listFile
										.get(position);

								// chuẩn bị source
								String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD
										.replace("{TEN_FILE}", atm.source)
										.replace("{DOMAIN}", strDomain);

								fileName = atm.name;
								fileNamevatly = atm.source;

								Log.d("serviceLink kiso", serviceLink);
								Log.d("fileName kiso", fileName);
								Log.d("fileNamevatly kiso", fileNamevatly);

								try {
									dialog.dismiss();
									String chuoi = getURLCA()
											+ "/Ajax/FileListSignatureHandler.ashx?mcb=" + user.ID;
									getfilehinhkiso(chuoi);

								} catch (Exception ex) {
									ex.printStackTrace();
								}

								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {

									}
								});

							}
						});
					}
				});

			}

		}
	};

	/***
	 * Ky so tren webview
	 */

	OnClickListener btnKySoOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
		    /*Ham ky so thu cong*/

			Log.d("AAAA1","TraceDev");

			// Uses the same phone setup as the other signing handler. Here the chosen attachment
			// opens in the viewer, and signing waits until the page reports a position.
			diDong = User.getInstance().SDT_KY_SO;
			diDong="84"+diDong.substring(1);
			Log.d("diDongBBB",diDong);
			mobilePKIType = User.getInstance().MOBILE_PKI_TYPE;
			Log.d("mobilePKITypeBBB",mobilePKIType);

			final String strDomain = getActivity()
					.getSharedPreferences("user_infor", Context.MODE_PRIVATE).getString("domain",
							null);

			final List listFile = new ArrayList();

			listFile.clear();

			String temp = vanBan.tenCongVan;
			String temp1 = vanBan.linkCongVan;

			String[] fileNames = temp.split(";");
			String[] fileSources = temp1.split(";");

			for (int i = 0; i < fileNames.length; i++) {
				Attach atm = new Attach();
				atm.name = fileNames[i];
				if (i < fileSources.length)
					atm.source = fileSources[i];
				listFile.add(atm);
			}

			// A single attachment goes straight to readfileWebview; several open the picker below.
			if (listFile.size() == 1) {
				Attach atm = (Attach) listFile.get(0);

				// chuẩn bị source
				String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD
						.replace("{TEN_FILE}", atm.source).replace(
								"{DOMAIN}", strDomain);

				fileName = atm.name;
				fileNamevatly = atm.source;

				Log.d("serviceLink kiso", serviceLink);
				Log.d("fileName kiso", fileName);
				Log.d("fileNamevatly kiso", fileNamevatly);
				Log.d("TraceDevcheckLink", getURLCA()
						+ "/Ajax/ReadFileVBHandler.ashx");
				try {
					Log.d("user.domain",user.domain);
					readfileWebview(getURLCA()
							+ "/Ajax/ReadFileVBHandler.ashx", fileName, fileNamevatly);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

					}
				});
			} else {


				// The picker is built on the UI thread; choosing an entry closes it and loads that
				// file into the viewer.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setView(LayoutInflater.from(getActivity())
								.inflate(R.layout.dialog_download, null));
						AlertDialog dialog = builder.create();
						dialog.show();
						Button btnCancel = (Button) dialog
								.findViewById(R.id.btnCancel);

						// Cancel closes the picker, tries to dismiss progressDialog and goes back;
						// any error, such as progressDialog still being null, is ignored.
						btnCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									dialog.dismiss();
									progressDialog.dismiss();

									getActivity().onBackPressed();

								} catch (Exception ex) {
								}

							}
						});

						ListView lv = (ListView) dialog
								.findViewById(R.id.listDownloadFile);
						TextAdapter ListAdapter = new TextAdapter(getActivity(), listFile);

						lv.setAdapter(ListAdapter);

						lv.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								Attach atm = (Attach) listFile
										.get(position);

								// chuẩn bị source
								String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD
										.replace("{TEN_FILE}", atm.source)
										.replace("{DOMAIN}", strDomain);

								fileName = atm.name;
								fileNamevatly = atm.source;

								Log.d("serviceLink kiso", serviceLink);
								Log.d("fileName kiso", fileName);
								Log.d("fileNamevatly kiso", fileNamevatly);

								try {
									dialog.dismiss();
									Log.d("user.domain",user.domain);
									readfileWebview("http://" + user.domain
										+ "/Ajax/ReadFileVBHandler.ashx", fileName, fileNamevatly);
								} catch (Exception ex) {
									ex.printStackTrace();
								}

								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {

									}
								});

							}
						});
					}
				});

			}
		}
	};

	/***
	 * Xem file van ban (kem file da ky so neu co)
	 */

	OnClickListener btnxemfileOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Log.d("AAAA2","TraceDev");

			final String strDomain = getActivity()
					.getSharedPreferences("user_infor", Context.MODE_PRIVATE).getString("domain",
							null);

			final List listFile = new ArrayList();

			listFile.clear();

			// The newly signed file's path, the part of srcNewFile before ~, is appended as both
			// name and source, so after signing it appears as an extra entry named by its path.
			String temp = vanBan.tenCongVan + ";" + srcNewFile.split("~")[0];
			String temp1 = vanBan.linkCongVan + ";" + srcNewFile.split("~")[0];

			String[] fileNames = temp.split(";");
			String[] fileSources = temp1.split(";");

			for (int i = 0; i < fileNames.length; i++) {
				Attach atm = new Attach();
				atm.name = fileNames[i];
				if (i < fileSources.length)
					atm.source = fileSources[i];
				listFile.add(atm);
			}

			// One entry is handled directly; a second entry exists whenever srcNewFile holds a
			// signed path, so after signing the picker is shown.
			if (listFile.size() == 1) {
				Attach atm = (Attach) listFile.get(0);

				// chuẩn bị source
				String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD
						.replace("{TEN_FILE}", atm.source).replace(
								"{DOMAIN}", strDomain);

				fileName = atm.name;
				fileNamevatly = atm.source;
				HINH_ANH = atm.source;

				// The extension after the last dot is compared case-sensitively below; a name with
				// no dot yields the whole name, because lastIndexOf returns -1.
				typeFile= fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

				// secure and linkfile are only logged here; readfile builds its own link from the
				// same inputs.
				String key="YOUR_HMAC_KEY";
				String secure=hmacSha(key,fileNamevatly,"HmacSHA256");
				String linkfile= getURLCA()+"/Ajax/ReadFileVBHandler.ashx?file="+fileNamevatly+"&secure="+secure;
				Log.d("CheckQuanTrong1",linkfile);

				// Word files are downloaded through Util.downLoad. Other files go to readfile,
				// which opens them in ViewActivity or falls back to a download dialog.
				if(typeFile.equals("doc") || typeFile.equals("docx")){
					Util.downLoad(getActivity(), serviceLink,
							fileName);
				}
				else {

					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								readfile(getURLCA()
										+ "/Ajax/ReadFileVBHandler.ashx", fileName, fileNamevatly);
							}
						});

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}


				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

					}
				});
			} else {


				// Several files: a picker lets the user choose which one to view, and cancel here
				// only closes it.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setView(LayoutInflater.from(getActivity())
								.inflate(R.layout.dialog_download, null));
						AlertDialog dialog = builder.create();
						dialog.show();
						Button btnCancel = (Button) dialog
								.findViewById(R.id.btnCancel);

						btnCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									dialog.dismiss();
								} catch (Exception ex) {
								}
							}
						});

						// The list is rebuilt inside the runnable with the same content as the
						// outer one, and this copy backs the adapter and the click handler.
						List listFile = new ArrayList();

						listFile.clear();

						String temp = vanBan.tenCongVan + ";" + srcNewFile.split("~")[0];
						String temp1 = vanBan.linkCongVan + ";" + srcNewFile.split("~")[0];

						String[] fileNames = temp.split(";");
						String[] fileSources = temp1.split(";");

						for (int i = 0; i < fileNames.length; i++) {
							Attach atm = new Attach();
							atm.name = fileNames[i];
							if (i < fileSources.length)
								atm.source = fileSources[i];
							listFile.add(atm);
						}

						ListView lv = (ListView) dialog
								.findViewById(R.id.listDownloadFile);
						TextAdapter ListAdapter = new TextAdapter(getActivity(), listFile);

						lv.setAdapter(ListAdapter);

						lv.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								Attach atm = (Attach) listFile
										.get(position);

								// chuẩn bị source
								String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD
										.replace("{TEN_FILE}", atm.source)
										.replace("{DOMAIN}", strDomain);

								fileName = atm.name;
								fileNamevatly = atm.source;

								Log.d("serviceLink kiso", serviceLink);
								Log.d("fileName kiso", fileName);
								Log.d("fileNamevatly kiso", fileNamevatly);

								typeFile= fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

								String key="YOUR_HMAC_KEY";
								String secure=hmacSha(key,fileNamevatly,"HmacSHA256");
								String linkfile= getURLCA()+"/Ajax/ReadFileVBHandler.ashx?file="+fileNamevatly+"&secure="+secure;
								Log.d("CheckQuanTrong1",linkfile);
								// Each chosen entry gets the same rule: doc and docx are
								// downloaded and everything else is opened through readfile.
								if(typeFile.equals("doc") || typeFile.equals("docx")){
									Util.downLoad(getActivity(), serviceLink,
											fileName);
								}
								else {
									try {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												readfile(getURLCA()
														+ "/Ajax/ReadFileVBHandler.ashx", fileName, fileNamevatly);
											}
										});

									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}

							}
						});
					}
				});

			}
		}
	};

	// EVENT LISTENER
	LoadCallBack postkiso = new LoadCallBack() {

		@Override
		public void success(JSONObject json) {

			try {
				// Logs the responseCode object of a reply; a responseCode that is not a JSON
				// object throws, and the exception is logged instead.
				JSONObject jRoot = json.getJSONObject("responseCode");
				String node = jRoot.toString();

				Log.d("responseCode",node);
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
		}
	};
	// EVENT LISTENER
	LoadCallBack getfilehinhanhkiso = new LoadCallBack() {

		@Override
		public void success(JSONObject json) {

			try {

				// Logs each HINH_ANH in the reply's responseMessage array without storing
				// anything.
				JSONArray jRoot = json.getJSONArray("responseMessage");

				for (int i = 0; i < jRoot.length(); i++) {

					String node = jRoot.getJSONObject(i).get("HINH_ANH").toString();

					Log.d("HINH_ANH", node);
				}

			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
		}
	};
	LoadCallBack loadProcessList = new LoadCallBack() {

		@Override
		public void success(JSONObject json) {
			try {
				// Process rows sit under QTXL_DI.Table, which may be an array or a single object;
				// a single object is wrapped so the loop handles both the same way.
				JSONObject jRoot = json.getJSONObject("QTXL_DI");
				JSONArray jArray = new JSONArray();
				Object node = jRoot.get("Table");
				if (node instanceof JSONArray)
					jArray = (JSONArray) node;
				else if (node instanceof JSONObject) {
					jArray.put(node);
				}

					JSONObject jFile = null;
					int length = jArray.length();
					for (int i = 0; i < length; i++) {
						jFile = jArray.getJSONObject(i);
						// optString turns missing keys into empty strings, so a partial row still
						// shows.
						ProcessItem vb = new ProcessItem();

						vb.maVanBan = jFile.optString("MA_VB_NB");
						vb.maNguoiGui = jFile.optString("MA_NGUOI_GUI");
						vb.ngay = jFile.optString("NGAY_NHAN");
						vb.nguoiGui = jFile.optString("NGUOI_GUI");
						vb.nguoiNhan = jFile.optString("NGUOI_NHAN");
						vb.ghiChu = jFile.optString("GHI_CHU");

						vb.noiDung = jFile.optString("NOI_DUNG_XU_LY");
						vb.congVan = jFile.optString("CONG_VAN");
						listProcess.add(vb);
					}

				// Rows are appended without clearing listProcess first, and the adapter is
				// refreshed once after the loop.
				adapterProcess.notifyDataSetChanged();
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
		}
	};

	/**
	 * Fetches the detail text, parses it into vanBan and shows each field, using the empty
	 * placeholder for zero-length values. The progress indicator is dismissed even when parsing
	 * throws, because the catch only logs.
	 */
	class LoadDetail extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			progress = Progress.show(getActivity());
		}

		@Override
		protected String doInBackground(String... params) {

			Log.d("params[0]",params[0]);
			return Util.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				vanBan.parseVBDiXml(result);

				Log.d("chiTietVB",result);

				String empty = getString(R.string.empty);

				Log.d("vanBan.linkCongVan",vanBan.linkCongVan);

				// The summary goes through Util.replateToHtml and is rendered as HTML; the other
				// fields are shown as plain text.
				txt1.setText(vanBan.trichYeu.length() == 0 ? empty : Html
						.fromHtml(Util.replateToHtml(vanBan.trichYeu)));
				txt2.setText(vanBan.xuatXu.length() == 0 ? empty
						: vanBan.xuatXu);
				txt3.setText(vanBan.noiNhan.length() == 0 ? empty : vanBan.noiNhan);
				txt4.setText(vanBan.noiLuu.length() == 0 ? empty : vanBan.noiLuu);
				txt5.setText(vanBan.tenCapDo.length() == 0 ? empty
						: vanBan.tenCapDo);
				txt6.setText(vanBan.soHieu.length() == 0 ? empty : vanBan.soHieu);
				txt7.setText(vanBan.nguoiKy.length() == 0 ? empty
						: vanBan.nguoiKy);
				txt8.setText(vanBan.soSaoY.length() == 0 ? empty : vanBan.soSaoY);
				txt9.setText(vanBan.tenLinhVuc.length() == 0 ? empty
						: vanBan.tenLinhVuc);
				txt10.setText(vanBan.loaiVanBan.length() == 0 ? empty
						: vanBan.loaiVanBan);
				txt11.setText(vanBan.nguoiGui.length() == 0 ? empty
						: vanBan.nguoiGui);
				txt12.setText(vanBan.ngayNhan.length() == 0 ? empty
						: vanBan.ngayNhan);
			} catch (Exception ex) {
				Log.e(TAG, "load detail --" + ex.toString());
			}
			progress.dismiss();
		}
	}

	/**
	 * Posts a form-style signing request, built by string concatenation, to FileCAMobileHandler.
	 * link_filepath, link_filenam and link_cks go as file, filename and image, with page 1 and the
	 * diDong already set. A responseCode that is empty, null or -1 shows a failure toast; any
	 * other value is only logged.
	 */
	public void goidichvukiso(final String link_cks,
							  final String link_filenam,
							  final String link_filepath
	) throws IOException {

		new Thread(new Runnable() {
			@Override
			public void run() {

				Log.d("Log","Vào hàm goidichvukiso "+ link_cks);

				mobilePKIType = User.getInstance().MOBILE_PKI_TYPE;
				Log.d("mobilePKIType",mobilePKIType);

				Log.d("diDong1997",diDong);

				URL url = null;
				try {
					url = new URL(getURLCA() + "/Ajax/FileCAMobileHandler.ashx");
					Log.d("url goidichvukiso la", url.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Cuts the last five characters off Common.SERVER_DOMAIN; the result is only
				// logged.
				String domain_cat_chuoi = Common.SERVER_DOMAIN.substring(0, Common.SERVER_DOMAIN.length() - 5);

				Log.d("domian cat chuoi: ",domain_cat_chuoi);


				String urlParams = "uri=http://203.0.113.10/VNPTsignature/rest/signature/byBase64/list"
						+ "&msspProvider=" + mobilePKIType
						+ "&messageDisplay=Ky so sim"
						+ "&sdt=" + diDong
						+ "&file=" + link_filepath
						+ "&filename=" + link_filenam
						+ "&macanbo=" + User.getInstance().ID
						+ "&mode=GRAPHIC_AND_DESCRIPTION&side=BOTTOM&page=1"
						+ "&signer="+User.getInstance().tenchucvu
						+ "&image=" +link_cks;

				Log.d("urlParams goidichvu",urlParams.toString());

				try {
					conn.setRequestMethod("POST");
				} catch (ProtocolException e) {
					e.printStackTrace();
				}

				// setDoOutput has to precede getOutputStream for the body to be sent with the
				// POST.
				conn.setDoOutput(true);

				/* Send request */
				DataOutputStream wr = null;
				try {
					wr = new DataOutputStream(conn.getOutputStream());
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					wr.writeBytes(urlParams);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					wr.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					wr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					Log.d("responseCode conn: ",conn.getResponseCode()+"");

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = null;
						try {
							inputStream = conn.getInputStream();
						} catch (IOException e) {
							e.printStackTrace();
						}
						StringBuilder sb = new StringBuilder();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(inputStream));
						String resultPost = null;

						try {
							resultPost = IOUtils.toString(br);
						} catch (IOException e) {
							Log.i("Result erorr",e.getMessage());
						}

						Log.i("Result goidichvukiso", resultPost);

						// Response successful
						JSONObject jRoot = null;
						try {
							jRoot = new JSONObject(resultPost);

						} catch (JSONException e) {
							e.printStackTrace();
						}
						try{
							String maFileID = jRoot.get(
									"responseCode").toString();
							Log.d("maFileID",maFileID.split("\\|")[0]);

							if(maFileID.equals("") || maFileID.equals("null") || maFileID.equals("-1")){
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												getActivity(),
												"Không lấy được file id kí số!!!",
												Toast.LENGTH_LONG)
												.show();
									}
								});
							}
							else{
								Log.d("responseMessage",jRoot.get("responseMessage").toString());
							}

						}
						catch(Exception ex){
							Log.d("Error maFileID: ",ex.getMessage());
						}

						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(),
										"Gọi dịch vụ kí số không thành công!!!",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}


		}).start();
	}

	/**
	 * ***********************************************************************
	 * ****** Ham ky file
	 */
	public void showListFileCA(Context context, String source, String fname) {
		// Starts the base64 signing chain for a single attachment: GetFileBase64DataAsyncTask,
		// then AsyncTaskKySo, then AsyncTaskUpdateFileCA. With more than one name a toast is shown
		// instead.
		String strDomain = context.getSharedPreferences("user_infor",
				Context.MODE_PRIVATE).getString("domain", null);

		final List listFile = new ArrayList();

		listFile.clear();

		String temp = fname;
		String temp1 = source;

		String[] fileNames = temp.split(";");
		String[] fileSources = temp1.split(";");

		for (int i = 0; i < fileNames.length; i++) {
			Attach atm = new Attach();
			atm.name = fileNames[i];
			if (i < fileSources.length)
				atm.source = fileSources[i];
			listFile.add(atm);
		}

		if (listFile.size() == 1) {

			// The file requested is vanBan.linkCongVan, not the source argument, and the domain
			// comes from preferences; a missing preference makes replace throw on null.
			String serviceLink = urlGetBase64Data
					.replace("{tenFile}", vanBan.linkCongVan)
					.replace("{domain}", strDomain);


			Log.i("linkGetFile", serviceLink);

			// async task ky
			new GetFileBase64DataAsyncTask().execute(serviceLink);


		} else {

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(),
							"Tính năng ký số nhiều file đang được phát triển!!!",
							Toast.LENGTH_LONG).show();
				}
			});

		}

	}

	/**
	 * Builds a TLS context with the default key and trust managers (passed as null) and installs
	 * its socket factory as the default for HttpsURLConnection instances created afterwards
	 * anywhere in the process. Failures are printed and leave the previous default in place.
	 */
	private static void disableSSLCertificateChecking() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}
		catch (KeyManagementException e) {
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the file's base64 content with a GET, stores the Sections string in base64Str and
	 * only then starts AsyncTaskKySo, so that task reads the value just fetched.
	 */
	class GetFileBase64DataAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			progress = Progress.show(getActivity());
		}

		@Override
		protected String doInBackground(String... params) {
			return Util.httpGet(params[0]);
		}

		protected void onPostExecute(String result) {
			try {
				// A reply that is not JSON or has no Sections is logged and the chain stops there;
				// progress is dismissed either way.
				JSONObject json = new JSONObject(result.trim());
				String node = json.getString("Sections");

				Log.e(TAG, "file base 64 result --" + node);

				base64Str = node;

				Log.e("base64Str log", base64Str);

				// call api ky
				new AsyncTaskKySo().execute(urlKySo);

			} catch (Exception ex) {
				Log.e(TAG, "load detail --" + ex.toString());
			}
			progress.dismiss();
		}
	}

	/**
	 * Posts a JSON body to urlKySo carrying the base64 content and the document's link, and
	 * returns the reply or a sentinel: errorNotOK1 for a non-200 status, errorNotOK2 for any
	 * exception.
	 */
	class AsyncTaskKySo extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String resultFinal = "errorNotOK1";

			try {
				URL url = null;
				try {
					url = new URL(params[0]);
					Log.d("url", url.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				JSONObject postDataParams = new JSONObject();

				JSONArray jsonArray = new JSONArray();

				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("chuoi_base64", base64Str);
				jsonObject1.put("fileId", 0);
				jsonObject1.put("fileName", vanBan.tenCongVan);

				jsonArray.put(jsonObject1);

				postDataParams.put("files", jsonArray.toString());
				postDataParams.put("location", "string");
				postDataParams.put("messageDisplay", "string");
				postDataParams.put("phone", "841234567890");
				postDataParams.put("reason", "string");
				postDataParams.put("userId", 0);

				// The body is this template with {chuoi_base64} and {fileName} filled in by plain
				// text substitution.
				String strPost = "{  \"files\": [    {\n" +
						"                    \"base64Data\": \"{chuoi_base64}\",\n" +
						"                            \"fileId\": 0,\n" +
						"                            \"fileName\": \"{fileName}\"\n" +
						"                        }\n" +
						"                            ],\n" +
						"                    \"location\": \"string\",\n" +
						"                        \"messageDisplay\": \"string\",\n" +
						"                        \"phone\": \"841234567890\",\n" +
						"                        \"reason\": \"string\",\n" +
						"                        \"userId\": 0\n" +
						"                }";
				Log.e("strPost1", strPost);
				strPost = strPost.replace("{chuoi_base64}", base64Str).replace("{fileName}", vanBan.linkCongVan);

				Log.e("strPost2", strPost);

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				connection.addRequestProperty("Content-Type", "application/json");
				// Both timeouts are 15 seconds, so a stalled server ends in the catch and returns
				// errorNotOK2.
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);

				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(strPost);

				writer.flush();
				writer.close();
				os.close();
				int responseCode = connection.getResponseCode();

				if (responseCode == HttpsURLConnection.HTTP_OK) {

					String tempStr = IOUtils.toString(new BufferedReader(
							new InputStreamReader(connection.getInputStream())));

					resultFinal = tempStr;

					Log.d("inputstr", tempStr);

				} else {
					resultFinal = "errorNotOK1";
				}

			} catch (Exception ex) {
				resultFinal = "errorNotOK2";
			}

			return resultFinal;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("result", result);

			// Sentinels mean failure. Any other reply is parsed, and files[0] supplies
			// fileNameResult and base64StrResult before AsyncTaskUpdateFileCA starts.
			if (result.equalsIgnoreCase("errorNotOK1") || result.equalsIgnoreCase("errorNotOK2")) {
				// error not response

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(),
								"Ký số không thành công!!!",
								Toast.LENGTH_LONG).show();
					}
				});

			} else {
				// ok

				String fileId = "";
				String result1 = result;
				JSONObject json = null;

				try {
					json = new JSONObject(result1.trim());
				} catch (JSONException el) {
					el.printStackTrace();
				}

				try {
					JSONArray node = json.getJSONArray("files");

					// Only the first entry of files is read, matching the single file sent in the
					// request.
					fileId = node.getJSONObject(0).getString("fileName");
					fileNameResult = fileId;

					base64StrResult = node.getJSONObject(0).getString("base64Data");

					Log.e("fileNameResult", fileNameResult);
					Log.e("base64StrResult", base64StrResult);

				} catch (JSONException ex) {
					ex.printStackTrace();

				}

				try {
					String responseCode = json.getString("responseCode");
					Log.e(TAG, "responseCode" + responseCode);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				try {
					String responseMessage = json.getString("responseMessage");
					Log.e(TAG, "responseMessage" + responseMessage);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				// call api cap nhat
				new AsyncTaskUpdateFileCA().execute(urlUpdateFileCA);

			}
		}
	}

	/**
	 * Posts a JSON body with the document link, phone, document code and user ID to the given URL,
	 * returning the reply or a sentinel just as AsyncTaskKySo does.
	 */
	class AsyncTaskCA extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			URL url = null;

			try {
				try {
					url = new URL(params[0]);
					Log.d("url", url.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				String strPost = "{\n" +
						"                    \"file\":\"{fileName}\",\n" +
						"                    \"sdt\":\"{diDong}\",\n" +
						"                    \"macongvan\":\"{maCongVan}\",\n" +
						"                    \"macanbo\":\"{maCanBo}\"\n" +
						"                }";
				Log.e("strPost1", strPost);
				strPost = strPost.replace("{fileName}", vanBan.linkCongVan)
						.replace("{diDong}", diDong)
						.replace("{maCongVan}", vanBan.maCongVan)
						.replace("{maCanBo}", User.getInstance().ID);

				Log.e("strPost2", strPost);

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				connection.addRequestProperty("Content-Type", "application/json");
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);

				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(strPost);

				writer.flush();
				writer.close();
				os.close();

				String resultFinal;
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					resultFinal = IOUtils.toString(new BufferedReader(
							new InputStreamReader(connection.getInputStream())));
				} else {
					Log.d("errorNotOK2", connection.getResponseMessage());
					resultFinal = "errorNotOK1";
				}

				return resultFinal;

			} catch (Exception ex) {
				Log.d("errorNotOK2", ex.getMessage());
				return "errorNotOK2";
			}
		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("result", result);

			// Success here requires responseCode to equal 0 exactly, whereas the sign tasks
			// compare only the part before |.
			if (!result.equalsIgnoreCase("errorNotOK1") && !result.equalsIgnoreCase("errorNotOK2")) {

				JSONObject json = null;

				try {
					json = new JSONObject(result.trim());
				} catch (JSONException el) {
					el.printStackTrace();
				}

				try {
					String responseCode = json.getString("responseCode");
					String responseMessage = json.getString("responseMessage");

					Log.d("responseCode", responseCode);
					Log.d("responseMessage", responseMessage);

					if (responseCode.equalsIgnoreCase("0")) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(),
										"Ký số thành công!!!",
										Toast.LENGTH_LONG).show();
							}
						});
					} else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(),
										"Ký số không thành công!!!",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

			} else {

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(),
								"Ký số không thành công!!!",
								Toast.LENGTH_LONG).show();
					}
				});

			}
		}

		@Override
		protected void onPreExecute() {

		}
	}

	/**
	 * Sends the signed content back with form encoding: domain, signed file name, signed base64
	 * and document code. A non-200 status returns a false : code message string and an exception
	 * returns an Exception: text; neither matches the sentinels, so both reach the JSON parse,
	 * fail it and are only printed.
	 */
	class AsyncTaskUpdateFileCA extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String resultFinal = "errorNotOK1";

			try {
				URL url = null;
				try {
					url = new URL(params[0]);
					Log.d("url", url.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				JSONObject postDataParams = new JSONObject();

				Log.d("base64StrResult", base64StrResult.toString());
				// Logs whether the signed content equals the original, ignoring letter case.
				Log.d("compareStr", String.valueOf(base64StrResult.equalsIgnoreCase(base64Str)));

				postDataParams.put("D", strDomain);
				postDataParams.put("tenFile", fileNameResult);
				postDataParams.put("noiDungBase64", base64StrResult);
				postDataParams.put("maCongVan", vanBan.maCongVan);

				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();

				// 15-second timeouts make a stalled call end in the catch.
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);

				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));

				Log.e("postDataParams", Util.getPostDataString(postDataParams));

				writer.write(Util.getPostDataString(postDataParams));

				writer.flush();
				writer.close();
				os.close();
				int responseCode = connection.getResponseCode();

				if (responseCode == HttpsURLConnection.HTTP_OK) {

					String tempStr = IOUtils.toString(new BufferedReader(
							new InputStreamReader(connection.getInputStream())));

					resultFinal = tempStr;

					Log.d("inputstr", tempStr);

				} else {
					resultFinal = "false : " + responseCode + " " + connection.getResponseMessage();
				}

			} catch (Exception ex) {
				resultFinal = "Exception: " + ex.getMessage();
			}

			return resultFinal;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("result", result);

			if (!result.equalsIgnoreCase("errorNotOK1") && !result.equalsIgnoreCase("errorNotOK2")) {

				try {
					org.json.JSONObject json = new org.json.JSONObject(result.trim());
					String node = json.getString("Sections");

					// Success is a Sections value of OK in any letter case.
					if (node.equalsIgnoreCase("OK")) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(),
										"Cập nhật file ký số thành công!!!",
										Toast.LENGTH_LONG).show();
							}
						});
					} else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(),
										"Cập nhật file ký số không thành công!!!",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (JSONException ex) {
					ex.printStackTrace();

				}
			}
		}
	}

	/**
	 * Performs a GET on the given URL, logs the reply and then dismisses the shared progress
	 * indicator.
	 */
	class LoginCA extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			return Util.httpGet(params[0]);
		}

		protected void onPostExecute(String result) {
			try {
				Log.e(TAG, "Login result --" + result.toString());

			} catch (Exception ex) {
				Log.e(TAG, "load detail --" + ex.toString());
			}
			progress.dismiss();
		}
	}

	/**
	 * Posts to the given URL through Util.httpPost and only logs the reply.
	 */
	class PostKiSoTask extends AsyncTask<String, Void, String> {

		private ProgressDialog progressDialog1;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params){
			Log.d("params ki so",params[0].toString());
			return Util.httpPost(params[0]);
		}

		protected void onPostExecute(String resultPost) {


			Log.d("resultPost kiso", resultPost);
		}
	}

	/**
	 * Asks the server handler to sign fileNamevatly with phone diDong and the provider, sending
	 * HINH_ANH as image, TEN_CHU_KY as signer and page -1, with no rectangle. The part of the
	 * reply's responseCode before | decides success; on 0 the responseMessage becomes srcNewFile
	 * and UpdateFileTask records the new file.
	 */
	class SignTask extends AsyncTask<String, Void, String> {

		private ProgressDialog progressDialog1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// getfilehinhkiso calls execute from its worker thread, so onPreExecute can run off
			// the main thread; posting keeps dialog creation on the UI thread. The dialog goes
			// into the shared progressDialog, which later steps dismiss.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog = ProgressDialog.show(getContext(), "", "Đang kí số!");
				}
			});
		}

		@Override
		protected String doInBackground(String... params){
			// The provider is read fresh from User, while diDong has to already hold the 84-form
			// number set by a signing click.
			mobilePKIType = User.getInstance().MOBILE_PKI_TYPE;

			Log.d("mobilePKIType",mobilePKIType);

			Log.d("diDongcheck1583", diDong);


			try {
				URL url = new URL(params[0]);
				Log.d("url kiso", params[0]);

				JSONObject postDataParams = new JSONObject();

				postDataParams.put("uri", "http://203.0.113.10/VNPTsignature/rest/signature/byBase64/list");
				postDataParams.put("msspProvider", mobilePKIType);
				postDataParams.put("messageDisplay", "Ky so sim");
				postDataParams.put("sdt", diDong);
				postDataParams.put("file", fileNamevatly);
				postDataParams.put("fileName", fileName);
				postDataParams.put("macanbo", User.getInstance().ID);
				postDataParams.put("mode", "GRAPHIC_AND_DESCRIPTION");
				postDataParams.put("side", "BOTTOM");
				postDataParams.put("page", "-1");
				postDataParams.put("signer", TEN_CHU_KY);
				postDataParams.put("image", HINH_ANH);

				Log.e("params kiso", postDataParams.toString());

				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
				}
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Accept", "application/json");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

				writer.write(postDataParams.toString());
				writer.flush();
				writer.close();
				os.close();

				int responseCode = conn.getResponseCode();
				Log.d("responseCode:",responseCode+"");
				if (responseCode == HttpsURLConnection.HTTP_OK) {

					BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuffer sb = new StringBuffer("");
					String line="";

					// only the first line of the response is used
					while((line = in.readLine()) != null) {
						sb.append(line);
						break;
					}

					in.close();

					return sb.toString();

				}
				else {
					return new String("errorNotOK1");
				}
			}
			catch(Exception e){
				Log.d("ERROR:",e.getMessage().toString());

				return new String("errorNotOK2");
			}
		}
		/**
		 * errorNotOK1 (non-200) and errorNotOK2 (exception) show the same toast and dismiss the
		 * dialog; any other reply is parsed as JSON.
		 */
		protected void onPostExecute(String resultPost) {
			Log.d("resultPost ", resultPost);
			if (resultPost.equalsIgnoreCase(("errorNotOK1"))
					|| resultPost.equalsIgnoreCase(("errorNotOK2"))) {
				if ((resultPost.equalsIgnoreCase(("errorNotOK1")))) {
					Log.d("error", "Không thể lấy dữ liệu errorNotOK1");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getActivity(),
									"Không lấy được file id kí số!!!",
									Toast.LENGTH_LONG)
									.show();
						}
					});
					progressDialog.dismiss();
				}
				if ((resultPost.equalsIgnoreCase(("errorNotOK2")))) {
					Log.d("error",
							"Không thể lấy dữ liệu errorNotOK2");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(),
									"Không lấy được file id kí số!!!",
									Toast.LENGTH_LONG).show();
						}
					});
					progressDialog.dismiss();
				}
			}
			else{
				JSONObject jRoot = null;
				try{
					jRoot= new JSONObject(resultPost);

					progressDialog.dismiss();

				}
				catch (JSONException jsonex) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(
									getActivity(),
									"Chưa nhập mã pin hoặc số điện thoại không có kí số!!!",
									Toast.LENGTH_LONG)
									.show();
						}
					});
				}
				// If parsing failed above, jRoot is still null here, so this get throws and the
				// catch below only logs it after the toast already shown.
				try {
					String maFileID = jRoot.get(
							"responseCode").toString();
					Log.d("maFileID", maFileID.split("\\|")[0]);

					// Only the part before the first | counts, so 0|done is success and 1|x is
					// not.
					if(maFileID.split("\\|")[0].equals("0")){
						String a = jRoot.get(
								"responseMessage").toString();
						Log.d("responseMessage", a);

						// Stored before UpdateFileTask starts, because that task reads both halves
						// of this path~name value; the view button also lists its path afterwards.
						srcNewFile = a;

						String url = getURLCA()+"/Ajax/FileUpdateCAMobileHandler.ashx";
						new UpdateFileTask().execute(url);

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								progress.dismiss();

								// Offers to forward the signed document, passing the new path.
								confirmForwardDialogKiSo(srcNewFile.split("~")[0]);
							}
						});

					}
					else{
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getActivity(),
										"Không lấy được file id kí số!!!",
										Toast.LENGTH_LONG)
										.show();
							}
						});

					}
					progressDialog.dismiss();
				}
				catch (Exception ex) {

					Log.d("Error maFileID: ",ex.getMessage());

				}
			}
		}
	}

	/**
	 * Uses the same request and reply handling as SignTask, adding the page and rectangle from the
	 * viewer and an empty signer. Each coordinate is sent as Math.round(v*1000)/1000 in int
	 * arithmetic: 123.4567 becomes 123457 and then 123, so only the whole part goes out.
	 */
	class SignAtPositionTask extends AsyncTask<String, Void, String> {

		private ProgressDialog progressDialog1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog = ProgressDialog.show(getContext(), "", "Đang kí số!");
				}
			});
		}

		@Override
		protected String doInBackground(String... params){
			mobilePKIType = User.getInstance().MOBILE_PKI_TYPE;

			Log.d("mobilePKIType",mobilePKIType);

			Log.d("diDongCheck1405", User.getInstance().SDT_KY_SO);

			try {
				URL url = new URL(params[0]);
				Log.d("url kiso", params[0]);

				JSONObject postDataParams = new JSONObject();

				postDataParams.put("uri", "http://203.0.113.10/VNPTsignature/rest/signature/byBase64/list");
				postDataParams.put("msspProvider", mobilePKIType);
				postDataParams.put("messageDisplay", "Ky so sim");
				// diDong comes from the signing button click that opened the viewer; the logged
				// SDT_KY_SO above is the unconverted number.
				postDataParams.put("sdt", diDong);
				postDataParams.put("file", fileNamevatly);
				postDataParams.put("fileName", fileName);
				postDataParams.put("macanbo", User.getInstance().ID);
				postDataParams.put("mode", "GRAPHIC_AND_DESCRIPTION");
				postDataParams.put("side", "BOTTOM");
				postDataParams.put("page", page);
				postDataParams.put("signer", "");
				postDataParams.put("image", HINH_ANH);
				postDataParams.put("llx", String.valueOf(Math.round(llx1 * 1000) / 1000));
				postDataParams.put("lly", String.valueOf(Math.round(lly1 * 1000) / 1000));
				postDataParams.put("urx", String.valueOf(Math.round(urx1 * 1000) / 1000));
				postDataParams.put("ury", String.valueOf(Math.round(ury1 * 1000) / 1000));

				Log.e("params kiso", postDataParams.toString());

				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
				}
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Accept", "application/json");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

				writer.write(postDataParams.toString());
				writer.flush();
				writer.close();
				os.close();

				int responseCode = conn.getResponseCode();
				Log.d("responseCode:",responseCode+"");
				if (responseCode == HttpsURLConnection.HTTP_OK) {

					BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuffer sb = new StringBuffer("");
					String line="";

					// only the first line of the response is used
					while((line = in.readLine()) != null) {
						sb.append(line);
						break;
					}

					in.close();

					return sb.toString();

				}
				else {
					return new String("errorNotOK1");
				}
			}
			catch(Exception e){
				Log.d("ERROR:",e.getMessage().toString());

				return new String("errorNotOK2");
			}
		}
		protected void onPostExecute(String resultPost) {
			Log.d("resultPost ", resultPost);
			if (resultPost.equalsIgnoreCase(("errorNotOK1"))
					|| resultPost.equalsIgnoreCase(("errorNotOK2"))) {
				if ((resultPost.equalsIgnoreCase(("errorNotOK1")))) {
					Log.d("error", "Không thể lấy dữ liệu");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getActivity(),
									"Không lấy được file id kí số!!!",
									Toast.LENGTH_LONG)
									.show();
						}
					});
					progressDialog.dismiss();
				}
				if ((resultPost.equalsIgnoreCase(("errorNotOK2")))) {
					Log.d("error",
							"Không thể lấy dữ liệu errorNotOK2");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(),
									"Không lấy được file id kí số!!!",
									Toast.LENGTH_LONG).show();
						}
					});
					progressDialog.dismiss();
				}
			}
			else{
				JSONObject jRoot = null;
				try{
					jRoot= new JSONObject(resultPost);

					progressDialog.dismiss();

				}
				catch (JSONException jsonex) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(
									getActivity(),
									"Chưa nhập mã pin hoặc số điện thoại không có kí số!!!",
									Toast.LENGTH_LONG)
									.show();
						}
					});
				}
				try {
					String maFileID = jRoot.get(
							"responseCode").toString();
					Log.d("maFileID", maFileID.split("\\|")[0]);

					if(maFileID.split("\\|")[0].equals("0")){
						String a = jRoot.get(
								"responseMessage").toString();
						Log.d("responseMessage", a);

						srcNewFile = a;

						String url = getURLCA()+"/Ajax/FileUpdateCAMobileHandler.ashx";
						new UpdateFileTask().execute(url);

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								progress.dismiss();
								// The viewer is hidden once the positioned signature has been
								// stored.
								webview.setVisibility(View.GONE);
								confirmForwardDialogKiSo(srcNewFile.split("~")[0]);

							}
						});

					}
					else{
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getActivity(),
										"Không lấy được file id kí số!!!",
										Toast.LENGTH_LONG)
										.show();
							}
						});

					}
					progressDialog.dismiss();
				}
				catch (Exception ex) {

					Log.d("Error maFileID: ",ex.getMessage());

				}
			}
		}
	}

	/**
	 * Records the signing result on the server: old path and name from fileNamevatly and fileName,
	 * new path and name from the two halves of srcNewFile split on ~. A srcNewFile without ~ makes
	 * index 1 throw, and the catch turns that into errorNotOK2.
	 */
	class UpdateFileTask extends AsyncTask<String, Void, String> {

		private ProgressDialog progressDialog1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog = ProgressDialog.show(getContext(), "", "Đang kí số!");
				}
			});
		}

		@Override
		protected String doInBackground(String... params){

			try{
				URL url = new URL(params[0]);
				Log.d("url kiso", params[0]);

				JSONObject postDataParams = new JSONObject();

				postDataParams.put("maCongVan", maCV);
				postDataParams.put("srcOldFile", fileNamevatly);
				postDataParams.put("srcNewFile", srcNewFile.split("~")[0]);
				postDataParams.put("nameOldFile", fileName);
				postDataParams.put("nameNewFile", srcNewFile.split("~")[1]);

				Log.e("params capnhat", postDataParams.toString());

				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					e.printStackTrace();
				}
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Accept", "application/json");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

				writer.write(postDataParams.toString());
				writer.flush();
				writer.close();
				os.close();

				int responseCode = conn.getResponseCode();

				Log.d("responseCode:",responseCode+"");

				if (responseCode == HttpsURLConnection.HTTP_OK) {

					BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuffer sb = new StringBuffer("");
					String line="";

					// only the first line of the response is used
					while((line = in.readLine()) != null) {
						sb.append(line);
						break;
					}

					in.close();

					return sb.toString();

				}
				else {
					return new String("errorNotOK1");
				}
			}
			catch(Exception e){
				Log.d("ERROR:",e.getMessage().toString());

				return new String("errorNotOK2");
			}
		}
		/**
		 * onPostExecute already runs on the UI thread, so sentinel replies show the toast
		 * directly. Otherwise a responseCode starting with 0 is only logged and any other code
		 * shows a failure toast.
		 */
		protected void onPostExecute(String resultPost) {
			Log.d("resultPost capnhapfile ", resultPost);

			if (resultPost.equalsIgnoreCase(("errorNotOK1"))
					|| resultPost.equalsIgnoreCase(("errorNotOK2"))) {
				if ((resultPost.equalsIgnoreCase(("errorNotOK1")))) {
					Log.d("error", "Không thể lấy dữ liệu errorNotOK1");
				}
				if ((resultPost.equalsIgnoreCase(("errorNotOK2")))) {
					Log.d("error",
							"Không thể lấy dữ liệu errorNotOK2");

				}
				Toast.makeText(getActivity(), "Không lấy được file id kí số!!!", Toast.LENGTH_LONG).show();
			}
			else{
				JSONObject jRoot = null;
				try{
					try{
						jRoot= new JSONObject(resultPost);
					}
					catch (JSONException jsonex) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								Toast.makeText(
										getActivity(),
										"Chưa nhập mã pin hoặc số điện thoại không có kí số!!!",
										Toast.LENGTH_LONG)
										.show();
							}
						});
					}
					String a = jRoot.get(
							"responseCode").toString();
					Log.d("maFileIDDev", a.split("\\|")[0]);

					if(a.split("\\|")[0].equals("0")){
						Log.d("responseMessage", jRoot.get(
								"responseMessage").toString());
					}
					else{
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getActivity(),
										"Không lấy được file id kí số!!!",
										Toast.LENGTH_LONG)
										.show();
							}
						});
					}

					progressDialog.dismiss();
				}
				catch (Exception ex) {

					Log.d("Error maFileID: ",ex.getMessage());

				}
			}
		}
	}

	/** Receives the signature position chosen in the web page */
	public class ButtonClickJavascriptInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		ButtonClickJavascriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * Called by the viewer page's JavaScript on a WebView background thread rather than the UI
		 * thread, hence the posted toast. data must be JSON with page, llx, lly, urx and ury.
		 * Invalid JSON shows a toast and returns, while a missing key or a non-numeric coordinate
		 * throws out of this method.
		 */
		@JavascriptInterface
		public void onButtonClick(String data) throws JSONException {

			Log.d("AAAA5","TraceDev");

			Log.d("data From Web:", data);

			JSONObject jRoot = null;
			try {
				jRoot = new JSONObject(data);
			} catch (JSONException e) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								getActivity(),
								"Không tìm thấy tọa độ kí số!!!",
								Toast.LENGTH_LONG)
								.show();
					}
				});
				return;
			}

			// These fields are the only way the position reaches SignAtPositionTask, so they are
			// set before getfilehinhkiso_vitri below starts it.
			page = jRoot.get("page").toString();
			llx = jRoot.get("llx").toString();
			llx1 = Float.parseFloat(llx);
			lly = jRoot.get("lly").toString();
			lly1 = Float.parseFloat(lly);
			urx = jRoot.get("urx").toString();
			urx1 = Float.parseFloat(urx);
			ury = jRoot.get("ury").toString();
			ury1 = Float.parseFloat(ury);

			Log.d("page", page);
			Log.d("llx", String.valueOf(Math.round(llx1 * 1000) / 1000));
			Log.d("lly", String.valueOf(Math.round(lly1 * 1000) / 1000));
			Log.d("urx", String.valueOf(Math.round(urx1 * 1000) / 1000));
			Log.d("ury", String.valueOf(Math.round(ury1 * 1000) / 1000));

			String chuoi = getURLCA()+ "/Ajax/FileListSignatureHandler.ashx?mcb=" + user.ID;

			getfilehinhkiso_vitri(chuoi,data);
		}
	}

	/**
	 * Asks whether to forward after signing. Yes closes the prompt and the signing dialog, then
	 * approves in PROCESS_HA_GIANG mode or opens the VT forwarding screen otherwise; No only
	 * closes the prompt.
	 */
	public void confirmForwardDialogKiSo(final String srcNewFile) {
		new android.support.v7.app.AlertDialog.Builder(getContext())
				.setTitle("")
				.setMessage("Ký số thành công, chuyển văn thư phát hành!")
				.setPositiveButton("Có", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// The signing task may already have dismissed progressDialog; dismissing a
						// dialog that is already closed has no effect.
						progressDialog.dismiss();

						if (type == PROCESS_HA_GIANG) {
							Util.showConfirmMessage(getActivity(), getString(R.string.confirm_approve), duyetClick);
						} else {
							VBDiChuyenFragment fm = VBDiChuyenFragment.newInstance(vanBan);

							fm.type = VBDiChuyenFragment.CHUYEN_VT;

							MainActivity.addFragment(fm);
						}
					}
				})
				.setNegativeButton("Không", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
