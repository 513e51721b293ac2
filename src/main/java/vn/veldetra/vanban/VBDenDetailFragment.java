/*
 * Shows the details of one incoming document fetched from a server, and lets the user open or
 * download its attached files and then go on to approving or processing it. onCreateView builds a
 * request URL from the document code and the User singleton and runs LoadDetail, which parses the
 * reply into the shared VanBan object and fills sixteen text views. The download button splits the
 * document's name and link lists into Attach items, then handles a single file directly or shows a
 * picker dialog. Each file link is signed with a hex HMAC-SHA256 of the stored file name. Word
 * files go straight to Util.downLoad, while other types go through readfile, which probes the
 * handler on a background thread and then opens ViewActivity or falls back to a download.
 */
package vn.veldetra.vanban;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import vn.veldetra.adapter.TextAdapter;
import vn.veldetra.bean.Attach;
import vn.veldetra.bean.User;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.qlvbdh.ViewActivity;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Progress;
import vn.veldetra.util.Util;

/**
 * The async tasks below all share the progress field, so each one shows its dialog in onPreExecute
 * and dismisses whatever that field holds in onPostExecute.
 */
public class VBDenDetailFragment extends BaseFragment {

    /**
     * fileNamevatly is the stored server-side name, used as the file query parameter and as the
     * HMAC input. fileName is the display name and typeFile is its extension. Click handlers
     * overwrite these fields, and beginDownload reads fileName, so they always reflect the last
     * file chosen.
     */
    private Button btnDownload;
    private String fileNamevatly, fileName, tenanh, typeFile;

    /**
     * Uses the runtime class's simple name, so a subclass would log under its own name.
     */
    final String TAG = getClass().getSimpleName();

    /**
     * The document is put on a field rather than into arguments, so after the system recreates the
     * fragment vanBan is null and onCreateView rebuilds it from the saved state. type is not set
     * here and keeps its default of 0, which is XULY, unless the caller assigns it.
     */
    public static VBDenDetailFragment newInstance(VanBan vanBan) {
        VBDenDetailFragment fragment = new VBDenDetailFragment();
        fragment.vanBan = vanBan;
        return fragment;
    }

    /**
     * The callers hand over the document and type through fields, so they are kept here for a
     * fragment the system recreates, which takes them back in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the code and the mode are saved; every other field of the document is fetched again
        // by LoadDetail.
        outState.putString("maCV", vanBan.maCongVan);
        outState.putInt("type", type);
    }

    /**
     * Starts with at least maCongVan set. LoadDetail then fills the rest in place, so the download
     * and approval handlers see whatever has been parsed by the time they run.
     */
    VanBan vanBan;
    TextView txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9, txt10, txt11, txt12, txt13, txt14, txt15, txt16;

    /**
     * These two values pick the detail URL, the title, the hidden rows and what the main action
     * button opens.
     */
    public static final int XULY = 0, DUYET = 1;
    public int type;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_vbden_detail, container, false);


        txt1 = (TextView) view.findViewById(R.id.trich_yeu_index);
        txt2 = (TextView) view.findViewById(R.id.so_den_index);
        txt3 = (TextView) view.findViewById(R.id.ngay_den_index);
        txt4 = (TextView) view.findViewById(R.id.so_kh_index);
        txt5 = (TextView) view.findViewById(R.id.ngay_ban_hanh_index);
        txt6 = (TextView) view.findViewById(R.id.co_quan_bh_index);
        txt7 = (TextView) view.findViewById(R.id.noi_luu_index);
        txt8 = (TextView) view.findViewById(R.id.nguoi_ky_index);
        txt9 = (TextView) view.findViewById(R.id.so_ban_ph_index);
        txt10 = (TextView) view.findViewById(R.id.linh_vuc_index);
        txt11 = (TextView) view.findViewById(R.id.loai_index);
        txt12 = (TextView) view.findViewById(R.id.ngay_duyet_index);
        txt13 = (TextView) view.findViewById(R.id.han_xl_index);
        txt14 = (TextView) view.findViewById(R.id.lanh_dao_phe_index);
        txt15 = (TextView) view.findViewById(R.id.cap_do_index);
        txt16 = (TextView) view.findViewById(R.id.butphe_index);

        Log.d("DUYET_XLC", User.getInstance().DUYET_XLC.toString());
        if (vanBan == null) {
            // recreated by the system: LoadDetail fills the rest of the document
            vanBan = new VanBan();
            // Reaching this branch requires a saved state holding "maCV" and "type". Without one,
            // savedInstanceState is null and this call throws.
            vanBan.maCongVan = savedInstanceState.getString("maCV");
            type = savedInstanceState.getInt("type");
        }
        String maVB = vanBan.maCongVan;
        // Each String.replace swaps every occurrence of its placeholder. For example, code "123"
        // and user ID "7" turn {ID} into 123 and {UID} into 7. A null replacement value makes
        // replace throw a NullPointerException.
        String url = Constant.VB_DEN_DETAIL.replace("{ID}", maVB).replace("{UID}", User.getInstance().ID).replace("{MA_DINH_DANH}", User.getInstance().domain);
        // Approval mode switches to a URL keyed only by document code and domain, with no user ID,
        // and hides two rows of the layout.
        if (type == DUYET) {
            // Link của văn bản duyệt
            url = Constant.VB_DEN_DUYET_CHI_TIET.replace("{MA_VB}", maVB).replace("{MA_DINH_DANH}", User.getInstance().domain);
            ((TextView) view.findViewById(R.id.VBTitle)).setText("Văn bản đến duyệt -> Chi tiết");
            view.findViewById(R.id.ln14_id).setVisibility(View.GONE);
            view.findViewById(R.id.view1_id).setVisibility(View.GONE);
        }

        // The fetch runs in the background and returns before the listeners below are set. A click
        // that comes before onPostExecute reads tenCongVan and linkCongVan as they stood before
        // parsing.
        new LoadDetail().execute(url);
        btnDownload = (Button) view.findViewById(R.id.bt_xem_id);
        final Button btnDuyet = (Button) view.findViewById(R.id.bt_duyet_id);
        btnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // getString returns the null default when the "domain" key is absent. That null
                // then reaches the {DOMAIN} replace on the serviceLink lines, and replace throws
                // on it.
                String strDomain = getActivity().getSharedPreferences("user_infor",
                        Context.MODE_PRIVATE).getString("domain", null);

                final List<Attach> listFile = new ArrayList<>();

                listFile.clear();

                // Names and links are paired by position. For example, "a.pdf;b.doc" with "x1;x2"
                // gives {a.pdf,x1} and {b.doc,x2}. A name with no matching link keeps whatever
                // source Attach starts with. split drops trailing empty parts, so "a.pdf;" yields
                // one item while ";" yields none.
                String[] tenFiles = vanBan.tenCongVan.split(";");
                String[] linkFiles = vanBan.linkCongVan.split(";");

                for (int i = 0; i < tenFiles.length; i++) {

                    Attach item = new Attach();
                    item.name = tenFiles[i];
                    if (i < linkFiles.length)
                        item.source = linkFiles[i];

                    listFile.add(item);
                }

                // With exactly one attachment, the picker dialog is skipped and the file is
                // handled at once.
                if (listFile.size()==1){
                    Attach attach = listFile.get(0);
                    final String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD.replace("{TEN_FILE}", attach.source).replace("{DOMAIN}", strDomain);
                    fileName = attach.name;
                    fileNamevatly = attach.source;
                    Log.d("TenFile2", fileName);
                    Log.d("serviceLink kiso", serviceLink);
                    Log.d("fileName kiso", fileName);
                    Log.d("fileNamevatly kiso", fileNamevatly);
                    // The extension is the text after the last dot: "bao_cao.docx" gives "docx". A
                    // name with no dot makes lastIndexOf return -1, so the whole name is taken.
                    // The check below is case-sensitive, so "DOC" does not count as a Word file.
                    typeFile = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                    // Produces a 64-character lowercase hex signature of the stored name, which
                    // the handler URL carries as "secure" next to "file".
                    String checksum = hmacSha("YOUR_HMAC_KEY", fileNamevatly, "HmacSHA256");
                    String linkfile = getURLCA() + "/Ajax/ReadFileVBHandler.ashx?file=" + fileNamevatly + "&secure=" + checksum;
                    Log.d("CheckQuanTrong1", linkfile);
                    // Only doc and docx are downloaded directly; every other type is first probed
                    // through readfile, which may open it in ViewActivity instead.
                    if (typeFile.equals("doc") || typeFile.equals("docx"))
                        Util.downLoad(getActivity(), linkfile, fileName);
                    else {
                        try {
                            // readfile gets the bare handler URL without query parameters for its
                            // probe, and builds the signed link itself.
                            readfile(getURLCA() + "/Ajax/ReadFileVBHandler.ashx", fileName, fileNamevatly, serviceLink);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    // The viewed status is sent only when the user's MA_TINH equals "STG",
                    // ignoring case.
                    if (User.getInstance().MA_TINH.equalsIgnoreCase("STG"))
                    updateStatusVB(vanBan.tenCongVan, vanBan.maCongVan);
                    // Returning here keeps the dialog path and the second status update below from
                    // running for a single file.
                    return;
                }

                // Reached with two or more items, and also with zero items when split yields
                // nothing, in which case the dialog shows an empty list.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Xử lí tách nhiều file
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // A null root is passed because the dialog, not a parent view, hosts this
                        // layout.
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_download, null);
                        builder.setView(view);
                        final Dialog dialog = builder.create();
                        Log.d("CheckQuanTrong123", "Tester");
                        // The button and list lookups below search the dialog's own views, so they
                        // come after show().
                        dialog.show();

                        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Any exception from dismiss is swallowed, so a tap on Cancel
                                    // never propagates an error.
                                    dialog.dismiss();
                                } catch (Exception ex) {
                                }

                            }
                        });

                        ListView listFiles = (ListView) dialog.findViewById(R.id.listDownloadFile);
                        TextAdapter adapter = new TextAdapter(getActivity(), listFile);
                        listFiles.setAdapter(adapter);
                        listFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                // Positions match listFile because the adapter is built on that
                                // same list in the same order.
                                Attach attach = listFile.get(position);

                                final String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD.replace("{TEN_FILE}", attach.source).replace("{DOMAIN}", strDomain);
                                fileName = attach.name;
                                fileNamevatly = attach.source;
                                Log.d("serviceLink kiso", serviceLink);
                                Log.d("fileName kiso", fileName);
                                Log.d("fileNamevatly kiso", fileNamevatly);
                                typeFile = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

                                Log.d("typeFile", typeFile);

                                // The dialog is closed before either branch starts its download or
                                // probe.
                                if (typeFile.equals("doc") || typeFile.equals("docx")) {
                                    dialog.dismiss();
                                    String checksum = hmacSha("YOUR_HMAC_KEY", fileNamevatly, "HmacSHA256");
                                    String linkfile = getURLCA() + "/Ajax/ReadFileVBHandler.ashx?file=" + fileNamevatly + "&secure=" + checksum;
                                    Util.downLoad(getActivity(), linkfile, fileName);
                                } else {
                                    try {
                                        dialog.dismiss();
                                        Log.d("FileCheck3", typeFile);
                                        readfile(getURLCA() + "/Ajax/ReadFileVBHandler.ashx", fileName, fileNamevatly, serviceLink);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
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

                // In the multi-file path, this runs right after the dialog is posted. The status
                // is therefore updated before the user picks a file, and even if they cancel.
                if (User.getInstance().MA_TINH.equalsIgnoreCase("STG"))
                updateStatusVB(vanBan.tenCongVan, vanBan.maCongVan);
            }
        });

        // In approval mode, the main button opens VBDenDuyetFragment with only the code as an
        // argument, and button3 opens VBChuyenLDFragment with the whole document object.
        if (type == DUYET) {
            btnDuyet.setText("Duyệt");
            btnDuyet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle data = new Bundle();
                    data.putString("maCV", vanBan.maCongVan);
                    VBDenDuyetFragment fragmentDuyet = new VBDenDuyetFragment();
                    fragmentDuyet.setArguments(data);
                    MainActivity.addFragment(fragmentDuyet);
                }
            });
            // chuyển trả lãnh đạo
            view.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.addFragment(VBChuyenLDFragment.newInstance(vanBan));
                }
            });
        } else {
            // Both branches attach the same handler, which opens VBDenProcessFragment with the
            // document code, so isVanThu has no effect on what happens.
            if (User.getInstance().isVanThu) {
                btnDuyet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle data = new Bundle();
                        data.putString("maCV", vanBan.maCongVan);
                        VBDenProcessFragment fragmentProcess = new VBDenProcessFragment();
                        fragmentProcess.setArguments(data);
                        MainActivity.addFragment(fragmentProcess);
                    }
                });
            } else {
                btnDuyet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle data = new Bundle();
                        data.putString("maCV", vanBan.maCongVan);
                        VBDenProcessFragment fragmentProcess = new VBDenProcessFragment();
                        fragmentProcess.setArguments(data);
                        MainActivity.addFragment(fragmentProcess);
                    }
                });
            }
        }

        return view;
    }

    /**
     * Shows the progress dialog on the UI thread, runs the GET off it, then parses and fills the
     * views back on the UI thread.
     */
    class LoadDetail extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("params[0]", params[0]);
            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String rs) {
            try {
                // If rs is null, Log.d throws. The catch below logs that error, and the views keep
                // their previous text.
                Log.d("params[0] result", rs);
                // Empty fields show the R.string.empty text. trichYeu and butPhe pass through
                // Util.replateToHtml and Html.fromHtml so markup renders. butPhe has no empty
                // check and can appear blank.
                vanBan.parseVBDenXml(rs);
                String emptyText = getString(R.string.empty);
                txt1.setText(vanBan.trichYeu.length() == 0 ? emptyText : Html.fromHtml(Util.replateToHtml(vanBan.trichYeu)));
                txt2.setText(vanBan.soDen.length() == 0 ? emptyText : vanBan.soDen);
                txt3.setText(vanBan.ngayNhan.length() == 0 ? emptyText : vanBan.ngayNhan);
                txt4.setText(vanBan.soHieu.length() == 0 ? emptyText : vanBan.soHieu);
                txt5.setText(vanBan.ngayBanHanh.length() == 0 ? emptyText : vanBan.ngayBanHanh);
                txt6.setText(vanBan.xuatXu.length() == 0 ? emptyText : vanBan.xuatXu);
                txt7.setText(vanBan.noiLuu.length() == 0 ? emptyText : vanBan.noiLuu);
                Log.d("vanBan.nguoiKy", vanBan.nguoiKy);
                txt8.setText(vanBan.nguoiKy.length() == 0 ? emptyText : vanBan.nguoiKy);
                txt9.setText(vanBan.soSaoY.length() == 0 ? emptyText : vanBan.soSaoY);
                txt10.setText(vanBan.tenLinhVuc.length() == 0 ? emptyText : vanBan.tenLinhVuc);
                txt11.setText(vanBan.loaiVanBan.length() == 0 ? emptyText : vanBan.loaiVanBan);
                txt12.setText(vanBan.ngayDuyet.length() == 0 ? emptyText : vanBan.ngayDuyet);
                txt13.setText(vanBan.hanXuLy.length() == 0 ? emptyText : vanBan.hanXuLy);
                txt14.setText(vanBan.nguoiDuyet.length() == 0 ? emptyText : vanBan.nguoiDuyet);
                txt15.setText(vanBan.tenCapDo.length() == 0 ? emptyText : vanBan.tenCapDo);
                txt16.setText(Html.fromHtml(Util.replateToHtml(vanBan.butPhe)));

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // Sits outside the try, so the dialog closes even when parsing fails. It dismisses
            // whatever dialog progress points to now, and UpdateStatusAsyncTask also writes that
            // field.
            progress.dismiss();
        }
    }

    /**
     * Builds the viewed-status URL from SERVER_DOMAIN, the user's domain and the document code,
     * and fires it without waiting. Only maCV goes into the request.
     */
    public void updateStatusVB(String tenCongVan, String maCV) {

        Log.d("maCongVan", maCV);
        Log.d("maCanBo", User.getInstance().ID);
        String updateQuery = Constant.SERVER_DOMAIN + "vanBanDen_UpdateXem.jsp?D={domain}&ma_cong_van={maCV}";

        UpdateStatusAsyncTask updateTask = new UpdateStatusAsyncTask();
        Log.d("url", updateQuery.replace("{domain}", User.getInstance().domain).replace("{maCV}", maCV));
        updateTask.execute(updateQuery.replace("{domain}", User.getInstance().domain).replace("{maCV}", maCV));
    }

    /**
     * Expects a JSON object whose "Sections" value is "OK", in any case. Any other value, or a
     * parse error, is only logged, and the screen does not change.
     */
    class UpdateStatusAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("url updateStatusVB", params[0]);
            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String rs) {
            try {
                Log.d("updateStatusVB result", rs);
                JSONObject jo = new JSONObject(rs);
                // get throws a JSONException when "Sections" is absent; the catch below handles
                // it.
                String kq = jo.get("Sections").toString();

                if (kq.equalsIgnoreCase("OK")) {
                    Log.d("result", "Cập nhật trạng thái xem thành công");
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            progress.dismiss();
        }
    }

    /**
     * Sends a GET to the given URL and only logs the reply. It shows no progress dialog and
     * changes no state.
     */
    class LoginAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d("login url", params[0]);
            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String rs) {
            try {
                Log.d("login result", rs);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }


    public String getURLCA() {
        try {
            User myuser = User.getInstance();
            if (!myuser.domain.contains("https://") && !myuser.domain.contains("http://")) {
                return "http://" + myuser.domain;
            } else {
                return myuser.domain;
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The same algorithm name is used for both the key spec and the Mac, and key and message are
     * both read as UTF-8. HmacSHA256 gives 32 bytes, which the loop turns into 64 lowercase hex
     * characters. An unknown algorithm or key failure is rethrown as a RuntimeException.
     */
    public String hmacSha(String KEY, String filename, String SHA_TYPE) {
        try {
            Log.d("filename hmacSha: ", filename);
            Log.d("SHA_TYPE hmacSha: ", SHA_TYPE);
            SecretKeySpec signingKey = new SecretKeySpec(KEY.getBytes("UTF-8"), SHA_TYPE);
            Mac mac = Mac.getInstance(SHA_TYPE);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(filename.getBytes("UTF-8"));
            byte[] hexArray = {
                    (byte) '0', (byte) '1', (byte) '2', (byte) '3',
                    (byte) '4', (byte) '5', (byte) '6', (byte) '7',
                    (byte) '8', (byte) '9', (byte) 'a', (byte) 'b',
                    (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'
            };
            byte[] hexChars = new byte[rawHmac.length * 2];
            for (int j = 0; j < rawHmac.length; j++) {
                // The mask undoes sign extension: byte 0xA7 is -89 as a Java byte, and the mask
                // makes it 167. Then 167>>>4 is 10, giving 'a', and 167&0x0F is 7, giving '7', so
                // the pair is "a7". Without the mask, the shift would give an index far past 15.
                int v = rawHmac[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Assigned in beginDownload each time a download is queued.
     */
    DownloadManager downloadManager;
    int id = 1;

    /**
     * True for both read-write and read-only mounts. Every other state, such as removed or
     * unmounted, gives false.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Runs on a new thread so the network probe stays off the UI thread. An HTTP 200 from the bare
     * handler URL opens ViewActivity with the signed link. Any other code, or an IOException while
     * reading the code, falls back to Util.downLoad of serviceLink on the UI thread.
     */
    public void readfile(final String chuoi, final String filename, final String fileNamevl, final String serviceLink) {
        new Thread(new Runnable() {
            public void run() {
                Log.d("readfile chuoi: ", chuoi);
                Log.d("readfile filename1: ", filename);
                Log.d("readfile fileNamevl: ", fileNamevl);
                Log.d("DevUserCheckFile", "DevUser");
                URL url = null;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(chuoi);
                    Log.d("readfile url", url.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // This call sends the request. An IOException for an error status is printed
                    // and ignored, so getResponseCode below can still report that status and
                    // choose the fallback.
                    urlConnection.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    int responseCode = urlConnection.getResponseCode();
                    Log.d("responseCode readfile: ", responseCode + "");
                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        // The signature is computed over the raw stored name, before the space
                        // encoding below.
                        String checksum = hmacSha("YOUR_HMAC_KEY", fileNamevl, "HmacSHA256");
                        String linkfile = getURLCA() + "/Ajax/ReadFileVBHandler.ashx?file=" + fileNamevl + "&secure=" + checksum;
                        Log.d("khoabaomat readfile: ", checksum);
                        Log.d("khoabaomat linkfile: ", linkfile);
                        // Only spaces are percent-encoded. For example, "bao cao.pdf" becomes
                        // "bao%20cao.pdf", while other characters in the stored name pass through
                        // unchanged.
                        String s = linkfile.replace(" ", "%20");
                        Log.d("link linkfile: ", s);

                        // The viewer receives the link through the "linkurl" extra. It is started
                        // from this background thread, not through runOnUiThread.
                        Intent intent = new Intent(getContext(), ViewActivity.class);
                        intent.putExtra("linkurl", s);
                        startActivity(intent);

                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util.downLoad(getActivity(), serviceLink, fileNamevl);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util.downLoad(getActivity(), serviceLink, fileNamevl);
                        }
                    });

                }
            }
        }).start();
    }


    /**
     * The destination name comes from the fileName field, not from the URL, so it is the name of
     * the last file selected. Files land in the public Downloads folder with a notification during
     * and after the transfer.
     */
    private void beginDownload(String s) {
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(s);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, baseName(fileName));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadManager.enqueue(request);
    }

    /**
     * Keeps only the text after the last '/' or '\'. For "a/b\c.pdf", the separators are at 1 and
     * 3, so the result is "c.pdf". With no separator, sep is -1 and the whole name is kept. "dir/"
     * gives "". A bare "." or ".." becomes "_" or "__", so the result is never a dot name.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(sep + 1);
        if (base.equals(".") || base.equals("..")) {
            base = base.replace('.', '_');
        }
        return base;
    }

    /**
     * Runs the same probe as readfile, but on HTTP 200 it queues the signed link with
     * DownloadManager instead of opening the viewer. Any other status shows Util.downloadDialog
     * with the document's raw link list. An IOException here is only printed.
     */
    public void downloadFile(final String chuoi, final String filename, final String fileNamevl) {
        new Thread(new Runnable() {
            public void run() {
                Log.d("DevUserdownloadFile", "DevUserDownloadFile");
                URL url = null;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(chuoi);
                    Log.d("readfile url", url.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    urlConnection.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    int responseCode = urlConnection.getResponseCode();
                    Log.d("responseCode readfile: ", responseCode + "");
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String checksum = hmacSha("YOUR_HMAC_KEY", fileNamevl, "HmacSHA256");
                        String linkfile = getURLCA() + "/Ajax/ReadFileVBHandler.ashx?file=" + fileNamevl + "&secure=" + checksum;
                        Log.d("khoabaomat readfile: ", checksum);
                        Log.d("khoabaomat linkfile: ", linkfile);
                        String s = linkfile.replace(" ", "%20");
                        Log.d("link linkfile: ", s);
                        // The space-encoded s is only logged; DownloadManager receives linkfile
                        // exactly as built, through Uri.parse.
                        beginDownload(linkfile);
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util.downloadDialog(getActivity(), vanBan.linkCongVan, vanBan.linkCongVan);
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
