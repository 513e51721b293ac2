/*
 * Displays a PDF from the device's Download folder, lets the user drag a marker over it to pick a
 * signature position, and then drives a remote signing exchange for the document. onCreate reads
 * paths and the document id from the launching Intent; ten seconds later, on the main thread, it
 * loads the file into the PDFView and reads the page size. The marker's touch handler turns its
 * screen position into tongX and tongY, and onPageChanged keeps pageNumber. Either button calls
 * getMauKiSo, which on success chains through goidichvukiso and getChuoiFileKiSo to
 * getCapNhatFileKiSo and confirmForwardDialogKiSo. Each network step runs on a fresh worker thread
 * that starts the next one, and reads the fields set on the main thread when it builds its
 * request.
 */
package vn.veldetra.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.veldetra.bean.User;
import vn.veldetra.common.Common;
import vn.veldetra.common.IOUtils;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.vanban.VBDiChuyenFragment;
import vn.veldetra.vanban.VBDiFragment;
import vn.veldetra.vanban.VanBan;

public class filemorekisoMore extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener {
    /**
     * File name under the external Download folder, taken from the "newPath1" extra. The delayed
     * runnable opens it and the two download tasks write to a name derived from it.
     */
    private String pathname="";
    /**
     * Extra text that getChuoiFileKiSo appends after a colon to the signed file path before
     * sending it to getCapNhatFileKiSo.
     */
    private String batfilekiso="";
    /**
     * Taken from the lowercase "newpath" extra. Both buttons parse it: the part after "___" is
     * split on "__" and its first piece becomes the file domain. It is also sent as the file to
     * sign.
     */
    private String pathMore = "";
    /**
     * Document id that must contain an underscore. The part after the first underscore is sent as
     * macongvan and used as maCongVan when forwarding.
     */
    private String vbId="" ;
    private Button btnTD_KS;
    private Button btnCVT_KS;
    /**
     * Draggable marker whose position, after conversion to PDF points, becomes the signature's
     * lower-left corner (llx, lly).
     */
    private ImageView img_chamkiso;
    /**
     * Optional extra; stays empty when the Intent lacks it. It becomes linkCongVan when the user
     * chooses to forward after signing.
     */
    private String fileVB="";
    private String newPath="";
    private float mDownX;
    private float mDownY;
    /**
     * xCoOrdinate and yCoOrdinate hold the offset from the finger to the view's corner at
     * ACTION_DOWN, so the view keeps the grab point while dragging. tongX and tongY are the
     * computed signature position in PDF points.
     */
    private float xCoOrdinate,yCoOrdinate,tongX,tongY,xCoOrdinateX,yCoOrdinateY;
    /**
     * 1-based page that is signed. It starts at 1 and is replaced by onPageChanged whenever the
     * viewer turns a page.
     */
    private int pageNumber=1;
    /**
     * Page size in whole PDF points and the viewer height in pixels. They keep these defaults
     * until the delayed runnable in onCreate overwrites them.
     */
    private int pageHeight,pageWidth=10,pdfViewHeight;

    /**
     * Sent as msspProvider. The delayed runnable sets it to "gov".
     */
    private String loai_ki_so="";
    /**
     * The spinner currently on screen. getChuoiFileKiSo replaces it with a new dialog, so later
     * dismissals act on whichever instance is stored here.
     */
    private ProgressDialog progressDialog1;
    /**
     * Built during activity construction on the main thread, so its messages are handled there.
     * Any message, whatever its what value, dismisses progressDialog1; the worker threads use it
     * to close the spinner.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            // process incoming messages here
            filemorekisoMore.this.runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog1.dismiss();
                }
            });

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Required extras are read with toString(), so onCreate throws a NullPointerException if
        // newPath, newPath1, batfilekiso, newpath or vbId is absent. Only fileVB is optional.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filemorekiso);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        setTitle("Kí số");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(this.getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back to the outgoing list, on the role's waiting tab
                MainActivity.addFragment(new VBDiFragment());
                finish();
            }
        });

        btnTD_KS = (Button) findViewById(R.id.btnTD_KS);
        btnCVT_KS = (Button) findViewById(R.id.btnCVT_KS);
        img_chamkiso = (ImageView) findViewById(R.id.img_chamkiso);
        Intent intent =getIntent();
        newPath= intent.getStringExtra("newPath").toString();
        Log.d("file newPath",newPath);
        pathname = intent.getStringExtra("newPath1").toString();
        Log.d("file pathname",pathname);
        batfilekiso=intent.getStringExtra("batfilekiso").toString();
        Log.d("file batfilekiso",batfilekiso);
        pathMore =intent.getStringExtra("newpath").toString();
        Log.d("file pathMore",pathMore);
        vbId=intent.getStringExtra("vbId").toString();
        if(intent.getStringExtra("fileVB")!=null) {
            Log.d("fileVB",intent.getStringExtra("fileVB"));
            fileVB = intent.getStringExtra("fileVB");
        }
        Log.d("file fileVB",fileVB);
        // The non-cancellable spinner covers the ten-second wait before the PDF is loaded. The
        // delayed runnable dismisses it first.
        progressDialog1 = new ProgressDialog(this);
        progressDialog1.setMessage("Đang tải dữ liệu!");
        progressDialog1.setIndeterminate(false);
        progressDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog1.setCancelable(false);
        progressDialog1.show();

        // Runs on the main thread ten seconds after onCreate. It dismisses the spinner, fixes
        // loai_ki_so, reads the viewer height and page size, and then loads the PDF if its
        // extension is allowed.
        final Runnable r = new Runnable() {
            public void run() {
                progressDialog1.dismiss();
                loai_ki_so="gov";
                Log.d("file get",Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/"+pathname.replace(" ", "%20"));
                // The file is looked up by its raw name; the %20 form above only appears in the
                // log.
                final File myPdffile =new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download" + "/" + pathname);
                Log.d("file.exists", "" + myPdffile.exists());
                PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
                Log.d(" pdfView getHeight",""+pdfView.getHeight());
                // The PDFView's height in pixels. It is read here, after the delay, because a view
                // reports 0 until it has been laid out.
                pdfViewHeight=pdfView.getHeight();
                PdfReader reader;
                try {
                    // iText reads the page given by pageNumber, which is still 1 at this point
                    // because the viewer has not loaded yet. An IOException leaves pageWidth at 10
                    // and pageHeight at 0.
                    reader = new PdfReader(String.valueOf(myPdffile));
                    Rectangle size = reader.getPageSize(pageNumber);
                    reader.close();

                    // the given Rectangle size is in pdf points
                    //1 pdf point is 1/72 inch
                    Log.d(" pdfView pagesize",size.getWidth()+":"+size.getHeight());
                    // Math.round on a float returns an int, so dividing by 1000 is integer
                    // division and truncates to whole points. For example, 595.28 becomes 595280,
                    // then 595.
                    pageWidth=Math.round(size.getWidth()*1000)/1000;
                    pageHeight=Math.round(size.getHeight()*1000)/1000;
                    Log.d("  getWidth",""+pageWidth);
                    Log.d("  getHeight",""+pageHeight);
                } catch (IOException e) {
                    Log.d("Error pdfView getsize",e.getMessage());
                }
                try {
                    // The regex splits only at the last dot, so index 1 is the extension;
                    // "a.b.pdf" gives "pdf". A name with no dot throws here, and the catch below
                    // shows the exception message as a toast.
                    String ext = pathname.split("\\.(?=[^\\.]+$)")[1];
                    // Word and Excel files are refused for signing. Any other extension goes on to
                    // the PDF viewer.
                    if(ext.equals("doc") || ext.equals("docx")|| ext.equals("xlsx")|| ext.equals("xls")) {
                        Toast.makeText(filemorekisoMore.this, "định dạng file không phải pdf chưa được hỗ trợ kí số!!!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (myPdffile.exists()) {
                            // The file already exists here, so createNewFile leaves it unchanged
                            // and returns false.
                            myPdffile.createNewFile();
                            // This activity is registered as the page-change listener, which is
                            // how pageNumber follows the page the user swipes to. Pages swipe
                            // horizontally and snap one at a time.
                            pdfView.fromFile(myPdffile)
                                    .defaultPage(0)
                                    .enableAnnotationRendering(true)
                                    .onLoad(filemorekisoMore.this)
                                    .onPageChange(filemorekisoMore.this)
                                    .scrollHandle(new DefaultScrollHandle(filemorekisoMore.this))
                                    .swipeHorizontal(true)
                                    .pageSnap(true)
                                    .autoSpacing(true)
                                    .pageFling(true)
                                    .load();
                            pdfView.fitToWidth(pageNumber);
                        } else {
                            Toast.makeText(filemorekisoMore.this, "Không lấy được file kí số!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e){
                    Toast.makeText(filemorekisoMore.this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The Handler is created on the main thread, so the runnable runs there after 10000 ms,
        // once the layout has given the PDFView a height.
        new Handler().postDelayed(r, 10000);




        // Returning true for down and move keeps the gesture's later events coming to this
        // listener; any other action returns false.
        img_chamkiso.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN:
                        xCoOrdinate = view.getX() - event.getRawX();
                        yCoOrdinate = view.getY() - event.getRawY();
                        Log.d("Chọn vị trí kí số ACTION_DOWN:", xCoOrdinate+":"+yCoOrdinate);
                        break;


                    case MotionEvent.ACTION_MOVE:
                        // Display size in pixels. The ratios below divide it by the page size in
                        // PDF points.
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;
                        int height = size.y;

                        xCoOrdinateX=view.getX();
                        yCoOrdinateY=view.getY();
                        Log.d("Chọn vị trí xCoOrdinateX",""+xCoOrdinateX);
                        Log.d("Chọn vị trí yCoOrdinateY",""+yCoOrdinateY);
                        // A zero-duration animation moves the marker to the finger minus the saved
                        // offset, immediately on each move event.
                        view.animate().x(event.getRawX() + xCoOrdinate).y(event.getRawY() + yCoOrdinate).setDuration(0).start();
                        // Screen pixels per PDF point across. For example, 1080 px over a 595 pt
                        // page gives 1.815. Until the delayed runnable has read the page size,
                        // pageWidth is 10 and pageHeight is 0. Float division by 0 then
                        // gives Infinity, which reaches the else branch and makes tongY 0.
                        float tyleW = (float) width/pageWidth;
                        Log.d("tyleW",""+tyleW);
                        // Vertical pixels per PDF point; for example, 2340 px over an 842 pt page
                        // gives about 2.78.
                        float tyleH = (float)height/pageHeight;
                        // height ratio used for the signature position, rounded up to a whole number in some ranges
                        float tyleHH = 1;
                        if (tyleH<1 && tyleH>0) {
                            tyleHH = 1;
                        }
                        else if ((tyleH>1 || tyleH==1) && (tyleH<1.5 || tyleH==1.5)) {
                            tyleHH = tyleH;
                        }
                        else if ((tyleH>1.5) && (tyleH<2)) {
                            tyleHH = 2;
                        }
                        else if ((tyleH>2 || tyleH==2) && (tyleH<2.5)) {
                            tyleHH = tyleH;
                        }
                        else if ((tyleH>2.5) && (tyleH<3)) {
                            tyleHH = 3;
                        }
                        else if ((tyleH>3 || tyleH==3) && (tyleH<3.5)) {
                            tyleHH = tyleH;
                        }
                        else if ((tyleH>3.5) && (tyleH<4)) {
                            tyleHH = 4;
                        }
                        else if ((tyleH>4 || tyleH==4) && (tyleH<4.5)) {
                            tyleHH = tyleH;
                        }
                        else if ((tyleH>4.5) && (tyleH<5)) {
                            tyleHH = 5;
                        }
                        else {
                            tyleHH = tyleH;
                        }
                        Log.d("tyleH:",tyleH+":"+tyleHH);
                        // The same point the marker was animated to, that is, its new top-left
                        // corner in screen pixels.
                        float x = event.getRawX() + xCoOrdinate;
                        float y = event.getRawY() + yCoOrdinate;

                        // Divides by the width ratio; for example, x = 544.5 px with tyleW 1.815
                        // gives 300 pt.
                        tongX = x/tyleW;
                        // PDF coordinates grow upward from the bottom, so y is measured from the
                        // viewer's bottom edge. A further 100 px is subtracted, the result is
                        // divided by tyleHH and truncated to an int. For example, viewer height
                        // 1600, y 900 and tyleHH 3 give (1600-900-100)/3 = 200.
                        tongY =(int)((pdfViewHeight-y-(100))/tyleHH);
                        Log.d("Chọn vị trí kí số1:", tongX+":"+tongY);
                        Log.d("Chọn vị trí x:", "" + (event.getRawX() + xCoOrdinate));
                        Log.d("Chọn vị trí y:", "" + (event.getRawY() + yCoOrdinate));
                        Log.d("Width",""+width);
                        Log.d("height",""+height);

                        // Math.round returns an int, so times ten then divided by ten yields a
                        // whole number. For example, 300.46 becomes 3005, then 300. A toast is
                        // shown on every move event.
                        Toast.makeText(filemorekisoMore.this, "Chọn vị trí kí số: "+Math.round(tongX*10)/10+" : "+Math.round(tongY*10)/10, Toast.LENGTH_SHORT).show();

                        break;
                    default:
                        return false;
                }
                return true;
            }



        });





        btnCVT_KS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Expected path shape: something, "___", the domain with "-" in place of "://",
                // "__", and the rest. For example, "x___https-server__a.pdf" yields
                // "https-server". A path without "___" throws at index 1.
                final String path = pathMore;
                Log.d("file path",path);
                String fileName = Common.fileName(path);
                String[] array= (""+path).split("___")[1].split("__");
                String domainfile = array[0];
                if (!(domainfile.toString().indexOf("http-")==-1) || !(domainfile.toString().indexOf("https-")==-1)){   //xem lai dieu kien
                    domainfile =   (""+ array[0].replace("https-","https://")).replace("http-","http://");
                } else {
                    domainfile = domainfile.replaceFirst("^(https?)", "$1://");
                }
                Log.d(" fileName ki so tu dong bcy",fileName);
                Log.d(" domainfile ki sotu dong",domainfile);

                // Returns at once; all network work happens on the thread getMauKiSo starts.
                getMauKiSo(fileName,path, vbId,domainfile);
            }

        });
        // Performs the same parsing and the same getMauKiSo call as btnCVT_KS, without logging the
        // path.
        btnTD_KS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String path = pathMore;
                String fileName = Common.fileName(path);
                String[] array= (""+path).split("___")[1].split("__");
                String domainfile = array[0];
                if (!(domainfile.toString().indexOf("http-")==-1) || !(domainfile.toString().indexOf("https-")==-1)){   //xem lai dieu kien
                    domainfile =   (""+ array[0].replace("https-","https://")).replace("http-","http://");
                } else {
                    domainfile = domainfile.replaceFirst("^(https?)", "$1://");
                }
                Log.d(" fileName ki so tu dong bcy",fileName);
                Log.d(" domainfile ki sotu dong",domainfile);
                getMauKiSo(fileName,path,vbId,domainfile);
            }

        });

    }
    /**
     * Fetches the signing image link for the current user (ma_ctcb is User ID) on a worker thread.
     * An HTTP 200 reply whose data.link_cks is neither empty nor "null" starts goidichvukiso;
     * otherwise the user sees a toast.
     */
    public void getMauKiSo(final String filename, final String filepath, final String idVB, final String domainfile)
    {
        new Thread(new Runnable() {

            public void run() {

                JSONObject jResult = null;
                URL url=null;

                try {
                    url = new URL(Common.SERVER_DOMAIN + "DanhMuc/CKS/cks"+"?ma_ctcb="+User.getInstance().ID);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                Log.d("url mau ki so",url.toString());
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    // The bearer token comes from the "mySharedPre" preferences under
                    // "accessToken". If none is stored, the header becomes "Bearer null".
                    SharedPreferences sprf = getSharedPreferences("mySharedPre",MODE_PRIVATE);
                    String accessToken =sprf.getString("accessToken",null);
                    connection.setRequestProperty("content-type", "application/json");
                    connection.addRequestProperty("Authorization", "Bearer "+accessToken);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    connection.setRequestMethod("GET");
                } catch (ProtocolException e1) {
                    e1.printStackTrace();
                }

                int statusCode = 0;
                try {
                    statusCode = connection.getResponseCode();


                    // Only HTTP 200 is parsed; every other status shows the "signing path not
                    // found" toast.
                    if(statusCode==HttpURLConnection.HTTP_OK)
                    {
                        InputStream it = null;
                        try {
                            it = connection.getInputStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        BufferedReader reader= new	BufferedReader(new InputStreamReader(it));
                        String str = null;
                        try {
                            str = IOUtils.toString(reader);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.i("Inputstream mau ki so",str);
                        try {
                            jResult = new JSONObject(str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String link_cks;
                        JSONObject data;
                        try {
                            data= jResult.getJSONObject("data");
                            // String.valueOf of a JSON null yields the text "null", which is why
                            // that word is checked next to the empty string.
                            link_cks=String.valueOf(data.get("link_cks"));
                            if(link_cks.equals("") || link_cks.equals("null")){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(filemorekisoMore.this, "Không tìm thấy file kí số!!!", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }else {

                                // goidichvukiso starts its own thread, so this call returns at
                                // once and the reader is closed below without waiting for it. Its
                                // throws clause is met by the IOException catch enclosing this
                                // block.
                                goidichvukiso(link_cks,filename,filepath,idVB,domainfile);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }


                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(filemorekisoMore.this, "Không tìm thấy đường dẫn kí số!!!", Toast.LENGTH_LONG).show();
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
     * POSTs the sign request as a form body. A reply that is not empty, "null" or "-1" is parsed
     * for a file id, which is handed to getChuoiFileKiSo.
     */
    public void goidichvukiso(final String link_cks, final String link_filenam, final String link_filepath, final String idVB, final String domainfile) throws IOException
    {
        new Thread(new Runnable() {

            public void run() {

                Log.d("Log", "Vào hàm goidichvukiso "+link_cks);
                String Result = null;
                URL url=null;
                try {
                    url = new URL(Common.SERVER_DOMAIN +"tien-ich/ky-so-sim");
                    Log.d("url goidichvukiso la",url.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    SharedPreferences sprf = getSharedPreferences("mySharedPre",MODE_PRIVATE);
                    String accessToken =sprf.getString("accessToken",null);
                    connection.addRequestProperty("Authorization", "Bearer " + accessToken);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // Drops the last five characters of SERVER_DOMAIN to form domainapi; for example,
                // a domain ending in "/api/" loses that suffix. SERVER_DOMAIN must be at least
                // five characters long or substring throws.
                String mDomain=Common.SERVER_DOMAIN.substring(0,Common.SERVER_DOMAIN.length()-5);
                Log.d("domian cat chuoi: ",mDomain);
                // The form body is built by concatenation, with the file, its name, the job title
                // and the image link URL-encoded as UTF-8, so the body is ASCII. vbId must contain
                // "_", and the part after the first underscore becomes macongvan. pageNumber is the
                // 1-based page from onPageChanged. loai_ki_so is still "" if the button is pressed
                // before the delayed runnable has run.
                String urlParams = "";
                try {
                    // domainfile and domainapi are added without encoding, madv repeats the user
                    // ID sent as ma_ctcb, and llx and lly are truncated to whole numbers the same
                    // way the drag toast shows them.
                    urlParams ="uri=http://203.0.113.10/VNPTsignature/rest/signature/byBase64/list&file="+URLEncoder.encode(link_filepath, "UTF-8")+"&filename="+URLEncoder.encode(link_filenam, "UTF-8")+"&macongvan="+idVB.split("_")[1]+"&tenchucdanh="+URLEncoder.encode(String.valueOf(User.getInstance().tenchucvu), "UTF-8")+"&filehinhanh="+URLEncoder.encode(link_cks, "UTF-8")+"&trangky="+pageNumber+"&domainfile="+domainfile+"&domainapi="+mDomain+"&ma_ctcb="+User.getInstance().ID+"&madv="+User.getInstance().ID+"&chucnang=vanbandi&sodienthoai="+User.getInstance().diDong+"&msspProvider="+loai_ki_so+"&llx="+(Math.round(tongX*10)/10)+"&lly="+(Math.round(tongY*10)/10);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.d("urlParams goidichvukiso la",urlParams.toString());
                try {
                    connection.setRequestMethod("POST");
                } catch (ProtocolException e1) {
                    e1.printStackTrace();
                }
                // Enables a request body; the POST body is written below through DataOutputStream.
                connection.setDoOutput(true);
                DataOutputStream wr = null;
                try {
                    // If the output stream cannot be opened, the user sees the failure toast and
                    // the thread ends without reading any reply.
                    wr = new DataOutputStream(connection.getOutputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(filemorekisoMore.this, "Gọi dịch vụ kí số không thành công!!!", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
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
                    // Closing the stream completes the body before getResponseCode sends the
                    // request and waits for the status.
                    wr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int statusCode = 0;

                try {
                    statusCode = connection.getResponseCode();
                    if(statusCode==HttpURLConnection.HTTP_OK)
                    {
                        InputStream it = null;
                        try {
                            it = connection.getInputStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        BufferedReader reader= new	BufferedReader(new InputStreamReader(it));
                        try {
                            Result = IOUtils.toString(reader);
                        } catch (IOException e) {
                            Log.i("Result erorr",e.getMessage());
                        }
                        Log.i("Result goidichvukiso",Result);


                        String maFileID = null;
                        try {
                            maFileID= Result.toString();
                            // The reply is expected as a quoted string whose first "|" field is
                            // the id. For example, "\"123|ok\"" splits to "\"123", then on the
                            // quote to "", "123", giving "123". A null reply or a reply without a
                            // quote throws, and the catch below only logs it.
                            Log.d("maFileID", maFileID.split("\\|")[0]);
                            // These checks compare the whole reply, not the extracted id.
                            if(maFileID.equals("") || maFileID.equals("null") || maFileID.equals("-1")){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(filemorekisoMore.this, "Không lấy được file id kí số!!!", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }else {
                                // Called from this worker thread; getChuoiFileKiSo posts its own
                                // dialog to the UI thread and starts another worker.
                                getChuoiFileKiSo(maFileID.split("\\|")[0].split("\"")[1],link_filepath);
                            }
                        }catch (Exception e){
                            Log.d("Error maFileID: ",e.getMessage());
                        }

                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(filemorekisoMore.this, "Gọi dịch vụ kí số không thành công!!!", Toast.LENGTH_LONG).show();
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
     * Shows the signing dialog, then requests the signed file for fileId once on a background
     * thread. The dialog is dismissed through handler whatever the reply.
     */
    public void getChuoiFileKiSo(final String fileId, final String filePath)
    {
        try {
            // This method is reached from goidichvukiso's worker thread, so the new dialog must be
            // created on the UI thread. The new instance replaces the one stored in
            // progressDialog1.
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog1 = ProgressDialog.show(filemorekisoMore.this, "", "Đang kí số!");
                }
            });

        }catch (Exception e){
            Log.d("Error progressDialog",e.getMessage());
        }
        new Thread(new Runnable() {

            public void run() {
                URL url = null;
                try {
                    // fileId goes into the query unencoded. ma_ctcb and madv both carry the user
                    // ID, as in goidichvukiso.
                    url = new URL(Common.SERVER_DOMAIN + "tien-ich/ky-so-sim-GetFileSigned?FileID="+fileId+"&ma_ctcb=" +User.getInstance().ID+"&madv=" +User.getInstance().ID);
                    Log.d("url getChuoiFileKiSo", url.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    SharedPreferences sprf = getApplicationContext().getSharedPreferences("mySharedPre",MODE_PRIVATE);
                    String accessToken =sprf.getString("accessToken",null);
                    connection.setRequestProperty("content-type", "application/json");
                    connection.addRequestProperty("Authorization", "Bearer " + accessToken);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                try {
                    connection.setRequestMethod("GET");
                } catch (ProtocolException e1) {
                    e1.printStackTrace();
                }
                int statusCode = 0;
                try {
                    statusCode = connection.getResponseCode();
                    if(statusCode==HttpURLConnection.HTTP_OK)
                    {
                        InputStream it = null;
                        try {
                            it = connection.getInputStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        BufferedReader reader= new	BufferedReader(new InputStreamReader(it));
                        String str = null;
                        try {
                            str = IOUtils.toString(reader);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.i("Inputstream getChuoiFileKiSo", str);
                        // Compared case-insensitively with the JSON string "Timeout.", quotes
                        // included. Any other body is treated as a reply to parse.
                        if( !str.toString().equalsIgnoreCase("\"Timeout.\"") ) {
                            try {

                                // The spinner is closed before the reply is parsed, so it closes
                                // whether the reply holds a fileid or not. Any exception from the
                                // direct dismiss call is only logged.
                                handler.sendEmptyMessage(0);
                                handler.sendEmptyMessage(0);
                                progressDialog1.dismiss();

                            } catch (Exception e) {
                                Log.d("Error progressDialog dismiss ", e.getMessage());
                            }
                            JSONObject JObj = null;
                            try {
                                JObj = new JSONObject(str);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // A body that failed to parse leaves JObj null and is reported,
                                // like a body without "fileid", as an unsuccessful signing.
                                if (JObj != null && JObj.has("fileid")) {
                                    final String fileid = JObj.getString("fileid");
                                    final String filepath = JObj.getString("filepath");
                                    // getString throws if "filepath" or "macongvan" is missing.
                                    // The JSONException catch below only logs it, so no toast
                                    // appears.
                                    String macongvan = JObj.getString("macongvan");
                                    Log.d("fileid la: ", fileid.toString());
                                    Log.d("filepath la: ", filepath.toString());
                                    if (fileid.equals("") || fileid.equals("null")) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(filemorekisoMore.this, "Không tìm thấy file kí số!!!", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } else {
                                        // Only a signed file is registered. The new file string is
                                        // filepath, a colon, then batfilekiso.
                                        getCapNhatFileKiSo(filepath+":"+batfilekiso,macongvan);
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // AlertDialog must be built on the UI thread. The
                                                // signed file path passed in is the one "Không" will
                                                // open.
                                                confirmForwardDialogKiSo(filepath);
                                            }
                                        });
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        public void run() {

                                            Toast.makeText(filemorekisoMore.this, "Kí số không thành công!!!", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }else{
                            // Closes the spinner through handler and then posts two UI actions in
                            // order: the failure toast, then leaving the screen.
                            handler.sendEmptyMessage(0);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(filemorekisoMore.this, "Kí số không thành công,số điện thoại không đăng kí hoặc chưa nhập mã pin!!!", Toast.LENGTH_LONG).show();
                                }
                            });
                            // After a timeout, navigation goes where the toolbar back button goes.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    MainActivity.addFragment(new VBDiFragment());
                                    finish();
                                }
                            });


                        }
                    }
                    else
                    {
                        // Any non-200 status closes the spinner and reports that the signing path
                        // was not found.
                        handler.sendEmptyMessage(0);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(filemorekisoMore.this, "Không tìm thấy đường dẫn kí số!!!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException while talking to the server still closes the spinner, but no
                    // toast is shown.
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * "Có" closes this activity and opens the forwarding to the clerk (VBDiChuyenFragment) for the
     * document in vbId with fileVB. "Không" hides the marker and that button and then opens dsfile.
     */
    public void confirmForwardDialogKiSo(final String dsfile) {


        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("Ký số thành công, chuyển văn thư phát hành!")
                .setPositiveButton("Có", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VanBan vanBan = new VanBan();
                        // Like goidichvukiso, this requires vbId to contain an underscore; the
                        // part after it is the document code.
                        vanBan.maCongVan = vbId.split("_")[1];
                        vanBan.linkCongVan = fileVB;
                        VBDiChuyenFragment fm = VBDiChuyenFragment.newInstance(vanBan);
                        // The type must be set on the fragment before it is added, so the
                        // forwarding screen opens in the clerk mode.
                        fm.type = VBDiChuyenFragment.CHUYEN_VT;
                        MainActivity.addFragment(fm);
                        finish();
                    }
                })
                .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hiding the marker and btnCVT_KS stops that button from being pressed
                        // again for this document; btnTD_KS stays visible.
                        img_chamkiso.setVisibility(View.GONE);
                        btnCVT_KS.setVisibility(View.GONE);
                        xemdanhsachfilekiso(dsfile);
                    }
                })
                .show();

    }
    /**
     * Opens or downloads a server file by its stored path. A path made of several colon-separated
     * parts, or the text "null", does nothing.
     */
    public void xemdanhsachfilekiso(String path)
    {
        // Only a path with no second colon-separated part is opened. String.split drops trailing
        // empty strings, so "a.pdf:" still has length 1 and is opened, while "a.pdf:b" is not.
        if(!"null".equals(path) && path.split("\\:").length==1)
        {
            // With the length check above, this first part is the whole path minus any trailing
            // colon.
            String path1= path.toString().split("\\:")[0];
            Log.d(" path",path1);

            String filename1= Common.fileName(path1);
            Log.d(" fileName",filename1);
            SharedPreferences sprf = getSharedPreferences("mySharedPre",MODE_PRIVATE);
            String refreshToken  = sprf.getString("refreshToken",null);

            // Builds the download URL with the refresh token from the same preferences, with
            // spaces encoded as %20.
            String newPath= Common.fileUrl(path1, "download",refreshToken).replace(" ", "%20");
            Log.d(" newPath",newPath);
            // The extension is the text after the last dot of the file name, as in onCreate.
            String ext = filename1.split("\\.(?=[^\\.]+$)")[1];
            try {
                Toast.makeText(getBaseContext(), "Đang mở văn bản... ",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                System.out.println("file den ne: " + ext);
                // Word and Excel files go to DownloadManager and are saved in the public Downloads
                // folder under the same file name, with a visible notification.
                if (ext.equals("doc") || ext.equals("docx")|| ext.equals("xlsx") || ext.equals("xls")) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(newPath));
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(
                                DownloadManager.Request.VISIBILITY_VISIBLE);
                    }
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename1);
                    DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    manager.enqueue(request);
                } else {
                    // From Android N on, the PDF URL is handed to any app that views PDFs. Earlier
                    // versions use Util.downLoad with the file name's spaces encoded.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        intent.setDataAndType(Uri.parse(newPath), "application/pdf");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }else{
                        Util.downLoad(filemorekisoMore.this, newPath.replace(" ", "%20"), filename1.replace(" ", "%20"));
                    }

                }
            } catch (ActivityNotFoundException e) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(newPath));
                request.setDescription("Văn bản đến tải về");
                request.setTitle("");
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(
                            DownloadManager.Request.VISIBILITY_VISIBLE);
                }
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename1);
                // get download service and enqueue file
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
                Log.e("Viewer not installed on your device.", e.getMessage());
            }
        }
    }

    /**
     * Registers the new file string for the document on a worker thread with a GET. Success is an
     * HTTP 200 JSON reply with an "id"; a missing id or another status shows a toast.
     */
    public void getCapNhatFileKiSo(final String filepath,final String macongvan)
    {
        new Thread(new Runnable() {

            public void run() {

                JSONObject jResult = null;
                URL url=null;

                try {
                    // The file string is URL-encoded as UTF-8, while the document code is added as
                    // is. The catch below also covers MalformedURLException and
                    // UnsupportedEncodingException, since both extend IOException.
                    url = new URL(Common.SERVER_DOMAIN +"van-ban-di/van-thu-cap-nhat-file-khi-phat-hanh?ma_van_ban_di="+macongvan+"&chuoi_file_moi="+URLEncoder.encode(filepath, "UTF-8"));
                    Log.d("url getCapNhatFileKiSo",url.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    SharedPreferences sprf = getApplicationContext().getSharedPreferences("mySharedPre",MODE_PRIVATE);
                    String accessToken =sprf.getString("accessToken",null);
                    connection.setRequestProperty("content-type", "application/json");
                    connection.addRequestProperty("Authorization", "Bearer " + accessToken);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    connection.setRequestMethod("GET");
                } catch (ProtocolException e1) {
                    e1.printStackTrace();
                }

                int statusCode = 0;
                try {
                    statusCode = connection.getResponseCode();
                    if(statusCode==HttpURLConnection.HTTP_OK)
                    {
                        InputStream it = null;
                        try {
                            it = connection.getInputStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        BufferedReader reader= new	BufferedReader(new InputStreamReader(it));
                        String str = null;
                        try {
                            str = IOUtils.toString(reader);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.i("Inputstream getCapNhatFileKiSo",str);
                        try {
                            jResult = new JSONObject(str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String id = "";
                        try {
                            // Only the presence of "id" is checked; its value is logged and not
                            // used further.
                            id = jResult.getString("id");
                            Log.d("id getCapNhatFileKiSo",id.toString());

                        }catch(JSONException e){
                            Log.d("ERORR getCapNhatFileKiSo",e.getMessage());
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(filemorekisoMore.this, "Không thẻ cập nhật file kí số!!!", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(filemorekisoMore.this, "Cập nhất file kí số không thành công!!!", Toast.LENGTH_LONG).show();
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
     * Nothing runs when the document finishes loading; only page changes are tracked.
     */
    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // The viewer reports pages from 0, so page 0 becomes pageNumber 1, matching the 1-based
        // trangky sent to the signing service.
        pageNumber=page+1;
        Log.d("pageNumber",""+pageNumber);
    }


    /**
     * Streams a URL into a file named after pathname directly under /sdcard, with spaces replaced
     * by %20. It returns null on success or when cancelled, and an error text otherwise.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sURL) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sURL[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                // The output is created only after a 200 status, so an error reply never creates
                // the file.
                output = new FileOutputStream("/sdcard/"+pathname.replace(" ", "%20"));

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies in 4096-byte chunks and checks for cancellation before writing each
                // chunk; a cancelled task stops without writing the current chunk.
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, including a missing URL argument, is returned as the exception's
                // text, not thrown.
                return e.toString();
            } finally {
                // Both streams and the connection are closed on every path, including the error
                // and cancel returns; close errors are ignored.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

    }
    /**
     * Sends a HEAD request to check the URL. Then it GETs with a Range header and saves the reply
     * into the Download folder only when the server answers 206 Partial Content. It returns null
     * on every path.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // file url to download
            try {

                URL url = new URL(f_url[0]);

				/*
				 * Kiểm tra độ dài file
				 */
                HttpURLConnection urlConnection_tmp = (HttpURLConnection) url.openConnection();
                // Any status other than 200 for the HEAD request ends the task before the GET is
                // sent.
                urlConnection_tmp.setRequestMethod("HEAD");
                if (urlConnection_tmp.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    int b = urlConnection_tmp.getContentLength();
                    Log.d("ERF","Length of file: " +b);
                    urlConnection_tmp.disconnect();
                }else{
                    return null;
                }

				/*
				 * Tiếp theo, gửi Request lên server
				 */
                urlConnection_tmp = (HttpURLConnection) url.openConnection();
                urlConnection_tmp.setRequestMethod("GET");

                // The range 0-1000 is inclusive, so at most the first 1001 bytes are requested.
                urlConnection_tmp.setRequestProperty("Range", "bytes=0-1000");
                // A server that ignores Range answers 200 instead of 206, and then nothing is
                // written.
                if (urlConnection_tmp.getResponseCode() == HttpURLConnection.HTTP_PARTIAL){
                    InputStream input = urlConnection_tmp.getInputStream();
                    String PATH = Environment.getExternalStorageDirectory().toString() + "/Download/";

                    OutputStream output = new FileOutputStream(PATH+pathname.replace(" ", "%20"));
                    // 1 MiB buffer; the loop stops when read returns 0 or -1.
                    byte data[] = new byte[1024*1024];
                    int b = 0;
                    while ((b = input.read(data)) > 0) {
                        output.write(data, 0, b);
                    }
                    output.close();
                    return null;
                }
            } catch (Exception e) {
                // Any exception, including a file that cannot be created, is only logged, and the
                // task still returns null.
                Log.e("Error file: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {

        }

    }


}
