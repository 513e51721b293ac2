/*
 * Lets the user post a status update for one incoming directive, using a content box, a status
 * spinner and two buttons. onCreateView reads the directive code from the fragment arguments,
 * builds the views and wires the buttons. The update button reads the chosen status and the
 * content, then a background thread POSTs them as a form to the server and parses a JSON reply.
 * Toasts and the return after a reply are posted to the main looper, because the network work runs
 * off the UI thread; both the back button and a successful update pop back to
 * ChiTietVBCDDenDetailFragment.
 */
package vn.veldetra.cddh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.veldetra.adapter.ProcessAdapter;
import vn.veldetra.bean.Status;
import vn.veldetra.bean.User;
import vn.veldetra.common.IOUtils;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.vanban.VanBan;

/**
 * Màn cập nhật chỉ đạo đến
 *
 */
    
public class CapNhapCDDenDetailFragment extends BaseFragment {
    final String TAG = getClass().getSimpleName();
    public static final int VIEW=1;
    public static final int UPDATE=2;
    public static final int PROCESS=0;
    public static final int VB_DEN_CHUA_XL=0;
    public static final int VB_DEN_DANG_XL=1;
    public static final int VB_DEN_DA_XL=2;
    /**
     * Replaces PROCESS as the type for users with isHaGiang set; see onCreateView.
     */
    private  static final int PROCESS_HA_GIANG = 4;
    /**
     * Defaults to 0, which equals PROCESS, so unless a caller sets it the isHaGiang switch in
     * onCreateView applies.
     */
    public int type;
    public int maykien;
    private Button btChuyenLD;
    private Button btChuyenVT;
    private Button btChuyenCV;
    private Button btXem;
    int dataType;
    private Button btnKySo;
    private LinearLayout chooseReceiverLayout;
    /**
     * Singleton taken when the fragment is constructed; its domain and maDinhDanhCanBo go into the
     * request body.
     */
    User user = User.getInstance();
    VanBan vanBan;
    String test;
    List listProcess = new ArrayList();
    List listtrangthai = new ArrayList();
    List tempDonViNhan = new ArrayList();

    Button bt_quaylai,btn_capnhat;
    TextView txt1,txt2,txt3,txt4,txt5;
    Spinner spinnerStatus;
    ProcessAdapter adapterProcess;
    DsDonViNhanAdapter dsDonViNhanAdapter;
    EditText edut_noidung;
    String noidung,link,link_ct,link_nhan;
    /**
     * maCV is the directive code read from the arguments under "ma_chi_dao" and sent as maChiDao.
     */
    private String maCV,strDomain;
    String jsonTag,matrangthai,jsonTag_ct;


    /**
     * Stores vanBan on the new fragment but attaches no arguments; onCreateView reads "ma_chi_dao"
     * from getArguments(), so the caller must also set a Bundle with that key before the fragment
     * is shown.
     */
    public static CapNhapCDDenDetailFragment newInstance(VanBan vanBan){
        CapNhapCDDenDetailFragment fragment = new CapNhapCDDenDetailFragment();
        fragment.vanBan=vanBan;
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation, but once type becomes PROCESS_HA_GIANG the test no longer
        // matches, so the switch happens at most once per instance.
        if (User.getInstance().isHaGiang && this.type == PROCESS) {
            this.type = PROCESS_HA_GIANG;
        }
        View rootView = inflater.inflate(R.layout.capnhat_cddhden_layout, container, false);
        maCV=getArguments().getString("ma_chi_dao");

        strDomain=User.getInstance().domain;
        TextView vbTitle = (TextView) rootView.findViewById(R.id.VBTitle);
        vbTitle.setText("Cập nhật chỉ đạo");

        edut_noidung=(EditText)rootView.findViewById(R.id.edit_noidung);

        this.spinnerStatus = (Spinner) rootView.findViewById(R.id.spn_trangthai);
        // The codes "2" and "3" are what the server receives as trangThai; ArrayAdapter renders
        // each Status in the spinner through its toString().
        this.listtrangthai.add(new Status("Đang xử lý", "2"));
        this.listtrangthai.add(new Status("Đã xử lý", "3"));
        ArrayAdapter<Status> spinnerArrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, this.listtrangthai);
        this.spinnerStatus.setAdapter(spinnerArrayAdapter);
        bt_quaylai=(Button)rootView.findViewById(R.id.bt_quaylai_ct);
        btn_capnhat=(Button)rootView.findViewById(R.id.bt_capnhat);


        // Pops straight to the detail screen, since click handlers already run on the main thread.
        bt_quaylai.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                MainActivity.popToFragment(ChiTietVBCDDenDetailFragment.class);

            }
        });

        btn_capnhat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                // The spinner holds only the two Status entries above, so matrangthai is either
                // "2" or "3".
                Status sp = (Status) spinnerStatus.getSelectedItem();
                matrangthai = sp.getMa();
                Log.d("trangthai:", matrangthai);
                noidung=edut_noidung.getText().toString();
                // Only an exactly empty string is rejected; content made only of spaces passes and
                // is sent.
                if(!noidung.equalsIgnoreCase("")){
                    Log.d("noidung:",noidung);
                    // Network I/O cannot run on the main thread, so the whole request runs on a
                    // new thread, which reads matrangthai and noidung after they are set above.
                    Thread jThread = new Thread(new Runnable() {
                        public void run() {
                            URL obj = null;
                            try {
                                obj = new URL(Constant.SERVER_DOMAIN + "updateVBDenDHCD.jsp?");
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            HttpURLConnection con = null;
                            try {
                                con = (HttpURLConnection) obj.openConnection();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            String urlParameters = null;
                            try {
                                // Only noiDung is URL-encoded; the other values go in as they are.
                                // For example, content "a&b c" becomes noiDung=a%26b+c, so an
                                // ampersand in the text cannot start a new parameter.
                                urlParameters = "D=" + user.domain + "&maDinhDanh=" + user.maDinhDanhCanBo + "&maChiDao=" + maCV+ "&trangThai=" + matrangthai+ "&noiDung="+ URLEncoder.encode(noidung,"UTF-8");
                                Log.i("Chuỗi tim kiem: ", urlParameters);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {
                                // POST and setDoOutput(true) must be set before getOutputStream(),
                                // which opens the connection.
                                con.setRequestMethod("POST");
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }
                            con.setDoOutput(true);
                            DataOutputStream wr = null;
                            try {
                                wr = new DataOutputStream(con.getOutputStream());
                            } catch (IOException e) {
                                e.printStackTrace();
                                // The server can't be reached: the message of a failed update, and
                                // nothing is sent.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(arg0.getContext(), "Lỗi không thể cập nhật!!!", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                            try {
                                // writeBytes writes only the low eight bits of each char, which is
                                // why the free-text noiDung is percent-encoded to ASCII first.
                                wr.writeBytes(urlParameters);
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

                                // getResponseCode() sends the request and waits for the reply;
                                // only 200 is read, and any other code shows the failure toast.
                                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    InputStream inp = null;
                                    try {
                                        inp = con.getInputStream();
                                    } catch (IOException e) {
                                        throw e;
                                    }

                                    // InputStreamReader decodes the reply with the platform
                                    // default charset, which is UTF-8 on Android.
                                    BufferedReader is = new BufferedReader(new InputStreamReader(inp));
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    String respon = null;
                                    try {
                                        respon = IOUtils.toString(is);
                                    } catch (IOException e) {
                                        // a body cut off midway goes to the failure below
                                        throw e;
                                    }
                                    Log.i("Result", respon);

                                    // A body that is not JSON throws JSONException, which the last
                                    // catch only prints, so no message is shown.
                                    JSONObject jsonObj = new JSONObject(respon);

                                    // Success needs a top-level "Sections" key equal to the string
                                    // "OK", as in {"Sections":"OK"}; a missing key throws
                                    // JSONException, and any other value leaves the screen as it
                                    // is.
                                    if ((jsonObj.get("Sections").equals("OK"))) {
                                        Log.i("cập nhật xong: ", "OK");
                                        // Toasts and the fragment pop must run on the main thread,
                                        // hence the post from this worker thread.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                Toast.makeText(arg0.getContext(), "Cập nhật chỉ đạo thành công!!!", Toast.LENGTH_LONG).show();
                                                MainActivity.popToFragment(ChiTietVBCDDenDetailFragment.class);
                                            }
                                        });

                                    }

                                } else {
                                    // The screen may have been left by now, so neither the
                                    // activity nor the fragment's context is asked for.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            Toast.makeText(arg0.getContext(), "Lỗi không thể cập nhật!!!", Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }


                            } catch (IOException e) {
                                // Failures while reading the status or the body end here with the
                                // same message as a non-200 reply.
                                e.printStackTrace();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(arg0.getContext(), "Lỗi không thể cập nhật!!!", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // start() returns at once, so the click handler finishes before any reply
                    // arrives, and a second tap starts a second, independent request.
                    jThread.start();
                }else {
                    // This already runs on the main thread; the post defers the toast and the pop
                    // until the current click handling returns.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            // Empty content shows a message and then leaves the screen without
                            // sending anything.
                            Toast.makeText(getContext(), "Nội dung không được rỗng!!!", Toast.LENGTH_LONG).show();
                            MainActivity.popToFragment(ChiTietVBCDDenDetailFragment.class);
                        }
                    });
                }


            }
        });
        return rootView;
    }
}
