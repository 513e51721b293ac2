/*
 * Lets the user place a signature marker on a downloaded PDF and then asks the server to sign that
 * file through a chain of HTTP calls. onCreate reads the file names and document id from the
 * Intent. Ten seconds later it reads the first page's size with iText and shows the PDF in a
 * PDFView, whose page changes keep pageNumber current. Dragging img_chamkiso turns the marker's
 * screen position into page coordinates held in tongX and tongY. Either button starts getMauKiSo,
 * which passes the user's signature image link to goidichvukiso, whose file id goes to
 * getChuoiFileKiSo; that step registers the signed file through getCapNhatFileKiSo and offers to
 * forward the document, or leaves on a timeout reply. Each request in the chain runs on its own
 * thread and reports back through runOnUiThread toasts and the handler that dismisses
 * progressDialog.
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

/**
 * Acts as its own PDFView listener: onPageChanged keeps pageNumber in step with the visible page,
 * which later becomes the signing page, while loadComplete does nothing. Most fields below are
 * written on the main thread and read later by the request threads.
 */
public class filemorekiso extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener  {
    /**
     * 1024 × 1024 bytes; it is only used as the size of the read buffer in DownloadFileFromURL.
     */
    private static final int MEGABYTE = 1048576;
    /**
     * Local file name taken from the "newPath1" extra. The viewer opens it under the external
     * Download folder as given, while the two download tasks write their output under this name
     * with spaces replaced by %20.
     */
    private String pathname = "";
    /**
     * Source file string from the "batfilekiso" extra. The buttons use only the text before its
     * first colon, and a successful signing sends the signed path, a colon and this whole string
     * as the new file string.
     */
    private String batfilekiso = "";

    /**
     * Document id from the "vbId" extra. It must contain an underscore, because the text after the
     * first one is sent as macongvan and used as the document code when forwarding; without one,
     * split("_")[1] throws ArrayIndexOutOfBoundsException.
     */
    private String vbId = "";
    /**
     * Optional document link; stays empty when the "fileVB" extra is absent, and is passed on as
     * linkCongVan when the user forwards after signing.
     */
    private String fileVB = "";
    /**
     * Set from the "newPath" extra and logged; xemdanhsachfilekiso declares its own local of the
     * same name, which shadows this field.
     */
    private String newPath = "";
    /**
     * One-based page number sent as trangky. It starts at 1, so the delayed page-size read in
     * onCreate uses the first page, and onPageChanged overwrites it once the PDF is shown.
     */
    private int pageNumber = 1;
    /**
     * Value sent as msspProvider in the signing request. Only the delayed runnable in onCreate
     * writes it.
     */
    private String loai_ki_so = "";

    /**
     * Page width in whole PDF points once the page size is read. Until then, or if reading fails,
     * the x ratio divides by this default of 10. pageHeight starts at 0, and float division by
     * 0 gives Infinity rather than an exception.
     */
    private int pageWidth = 10;
    /**
     * Height in pixels of the PDFView, read in the delayed runnable after layout. The touch
     * handler measures the marker's y from it, and it is 0 before that read.
     */
    private int pdfViewHeight;
    /**
     * Page height in whole PDF points from the same read as pageWidth; the screen height is
     * divided by it to give the vertical ratio.
     */
    private int pageHeight;
    /**
     * Shared across threads: onCreate shows the loading dialog here, getChuoiFileKiSo replaces it
     * with the signing dialog, and handler dismisses whichever dialog the field holds when its
     * message is handled.
     */
    private ProgressDialog progressDialog;

    /**
     * Marker the user drags over the page to choose where the signature goes; its position after
     * each move becomes tongX and tongY.
     */
    private ImageView img_chamkiso;
    /**
     * Offset from the finger's raw screen position to the marker's position. It is taken on
     * ACTION_DOWN and added back on every move, so the marker keeps its grip point. For example,
     * marker x 100 and rawX 160 give -60, so a finger at 300 puts the marker at 240.
     */
    private float xCoOrdinate;
    private float yCoOrdinate;

    /**
     * Marker position read at the start of each move, before the animate call shifts it; these
     * values are logged.
     */
    private float xCoOrdinateX;
    private float yCoOrdinateY;
    private float mDownX;
    private float mDownY;
    /**
     * Signature position in page points, recomputed on every move and read by goidichvukiso as llx
     * and lly. They stay 0 if the marker is never dragged, and tongY always holds a whole number
     * because of its int cast.
     */
    private float tongX;
    private float tongY;
    /**
     * Both buttons start the same request chain through getMauKiSo.
     */
    private Button btnTD_KS;
    private Button btnCVT_KS;

    /**
     * Created in a field initializer, so the no-argument Handler binds to the looper of the thread
     * building the activity, which is the main thread. Any message, whatever its what value,
     * dismisses progressDialog.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // handleMessage already runs on the main thread, so runOnUiThread runs this body at
            // once rather than posting it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });

        }

    };
    /**
     * Reads the Intent extras, shows a loading dialog, schedules the PDF load and wires the marker
     * drag and both buttons. The extras newPath, newPath1, batfilekiso and vbId must be present:
     * getStringExtra returns null for a missing one, and the toString call then throws
     * NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filemorekiso);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        setTitle("Kí số");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation icon click is routed through onBackPressed, the same path as the system
        // back key.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnTD_KS  = (Button)findViewById(R.id.btnTD_KS);
        btnCVT_KS  = (Button)findViewById(R.id.btnCVT_KS);
        img_chamkiso  = (ImageView)findViewById(R.id.img_chamkiso);
        Intent i = getIntent();
        newPath = i.getStringExtra("newPath").toString();
        Log.d("file newPath", newPath);

        pathname = i.getStringExtra("newPath1").toString();
        Log.d("file pathname", pathname);

        batfilekiso = i.getStringExtra("batfilekiso").toString();
        Log.d("file batfilekiso", batfilekiso);

        vbId = i.getStringExtra("vbId").toString();

        // fileVB is the only optional extra here; it is read once to check for null and once to
        // store it.
        if(i.getStringExtra("fileVB")!=null)
        {
            Log.d("fileVB",i.getStringExtra("fileVB"));
            fileVB = i.getStringExtra("fileVB");

        }
        Log.d("file fileVB", fileVB);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Đang tải dữ liệu!");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user waits for the delayed runnable to dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Runs on the main thread 10 000 ms after onCreate, through a new Handler rather than the
        // field of the same name. Until it runs, the PDF is not shown, pageWidth and
        // pageHeight keep their defaults, and loai_ki_so is still empty. A signing request
        // started earlier therefore goes out with an empty msspProvider.
        Runnable runnable = new Runnable() {
            public void run() {
                progressDialog.dismiss();
                loai_ki_so="gov";
                Log.d("file get",Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Download/"+pathname.replace(" ", "%20"));

                // Built without the %20 replacement used in the log line above, so a name with
                // spaces is looked up with its spaces.
                final File fileDoc=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Download/"+pathname);
                Log.d("file.exists",fileDoc.exists()+"");

                final PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
               // Read ten seconds after onCreate, by which time the view has been laid out; during
               // onCreate itself getHeight would still give 0.
               pdfViewHeight = pdfView.getHeight();
                try {
                    // iText opens the file separately, only to get the size of page pageNumber,
                    // still 1 here because the PDF is loaded afterwards. getPageSize gives the
                    // page's box in points. An IOException is logged and leaves pageWidth at 10
                    // and pageHeight at 0.
                    PdfReader reader = new PdfReader(String.valueOf(fileDoc));
                    Rectangle mediabox = reader.getPageSize(pageNumber);
                    reader.close();
                    Log.d(" pdfView pagesize", mediabox.getWidth()+":"+mediabox.getHeight());
                     // Math.round(float) returns an int and /1000 is integer division, so the size
                     // is cut to whole points: a width of 595.276 gives round(595276.0) = 595276,
                     // then 595, and a height of 841.89 gives 841.
                     pageWidth = Math.round(mediabox.getWidth()*1000)/1000;
                     pageHeight = Math.round(mediabox.getHeight()*1000)/1000;
                    Log.d("  getWidth",""+pageWidth);
                    Log.d(" pdfView getHeight",""+pageHeight);
                } catch (IOException e) {
                    Log.d("Error pdfView getsize",e.getMessage());
                }
                try {
                    // The pattern splits only at the last dot, so "a.b.pdf" gives ["a.b", "pdf"].
                    // A name without a dot has no index 1, and the catch below turns the resulting
                    // exception into a toast. The comparison is case-sensitive.
                    String ext = pathname.split("\\.(?=[^\\.]+$)")[1];
                    // Word and Excel extensions are refused with a toast; every other extension
                    // goes to the PDF viewer.
                    if(ext.equals("doc") ||ext.equals("docx") || ext.equals("xlsx") || ext.equals("xls"))
                    {
                        Toast.makeText(filemorekiso.this, "định dạng file không phải pdf chưa được hỗ trợ kí số!!!", Toast.LENGTH_SHORT).show();
                    }else
                    {
                        if(fileDoc.exists())
                        {
                            // defaultPage is zero-based, so the first page opens. Registering this
                            // activity for onLoad and onPageChange is what keeps pageNumber
                            // updated.
                            pdfView.fromFile(fileDoc)
                                    .defaultPage(0)
                                    .enableAnnotationRendering(true)                // render annotations (such as comments, colors or forms)
                                    .onLoad(filemorekiso.this)
                                    .onPageChange(filemorekiso.this)
                                    .scrollHandle(new DefaultScrollHandle(filemorekiso.this))
                                    .load();
                        }else
                        {
                            Toast.makeText(filemorekiso.this, "Không lấy được file kí số!", Toast.LENGTH_SHORT).show();
                        }
                    }

                }catch(Exception ex)
                {
                    Toast.makeText(filemorekiso.this, ex.getMessage().toString(), Toast.LENGTH_SHORT).show();

                }


            }
        };
        new Handler().postDelayed(runnable, 10000);


        // Returning true for ACTION_DOWN and ACTION_MOVE keeps the following events coming to this
        // listener; ACTION_UP and any other action fall to default and return false.
        img_chamkiso.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        xCoOrdinate = v.getX() - event.getRawX();
                        yCoOrdinate = v.getY() - event.getRawY();
                        Log.d("Chọn vị trí kí số ACTION_DOWN:", xCoOrdinate+":"+yCoOrdinate);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Screen size in pixels from the default display; its width and height are
                        // divided by the page size to get the two ratios.
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;
                        int height = size.y;
                        xCoOrdinateX = v.getX();
                        yCoOrdinateY = v.getY();
                        Log.d("Chọn vị xCoOrdinateX", xCoOrdinateX+"");
                        Log.d("Chọn vị yCoOrdinateY", yCoOrdinateY+"");
                        // Duration 0 moves the marker at once. Raw coordinates are screen-based
                        // while getX and getY are relative to the parent, and the offset taken on
                        // ACTION_DOWN absorbs that difference.
                        v.animate().x(event.getRawX() + xCoOrdinate).y(event.getRawY() + yCoOrdinate).setDuration(0).start();
                        // Pixels per page point horizontally, e.g. 1080 / 595 = 1.815. While
                        // pageWidth is still its default of 10, the ratio is 108.
                        float tyleW=(float) width/pageWidth;
                        Log.d("tyleW",""+tyleW);

                        // screen-to-page height ratio, rounded up to a whole step in some ranges
                        float tyleHGoc = (float) height/pageHeight;
                        // In effect the chain maps (0, 1) to 1, (1.5, 2) to 2, (2.5, 3) to 3,
                        // (3.5, 4) to 4 and (4.5, 5) to 5. Every other value is kept, including
                        // exact whole and half steps, anything from 1 to 1.5 and anything from 5
                        // up. For example, 2340 px / 842 pt = 2.78 becomes 3, while 1920 / 842 =
                        // 2.28 stays 2.28. If pageHeight is still 0, the ratio is Infinity and
                        // is kept.
                        float x = tyleHGoc;
                        if(x<1&&x>0){
                            x=1;
                        }
                        if(x>1 && x==1 && x<1.5 || x==1.5){
                            x=x;
                        }
                        else if(x>1.5 && x<2){
                            x=2;
                        }
                        else if(x>2 && x==2 && x<2.5 || x<2.5){
                            x=x;
                        }
                        else if(x>2.5 && x<3){
                            x=3;
                        }
                        else if(x>3 && x==3 && x<3.5 || x<3.5){
                            x=x;
                        }
                        else if(x>3.5 && x<4){
                            x=4;
                        }
                        else if(x>4 && x==4 && x<4.5 || x<4.5){
                            x=x;
                        }
                        else if(x>4.5 && x<5){
                            x=5;
                        }
                        float tyleH= x;

                        Log.d("tyleH:",tyleHGoc+":"+tyleH);

                         // Marker's left edge in page points: x 540 with tyleW 1.815 gives about
                         // 297.5.
                         tongX=(event.getRawX() + xCoOrdinate)/tyleW;
                        // The y value counts up from the bottom: the marker's top and a further
                        // 100 are taken from pdfViewHeight, the rest is divided by tyleH and
                        // truncated. For example, pdfViewHeight 1600, marker y 400 and tyleH 2
                        // give (1600 - 400 - 100) / 2 = 550. A marker below 1500 gives a negative
                        // value.
                        tongY=(int) ((pdfViewHeight -(event.getRawY() + yCoOrdinate)-100)/tyleH);
                        Log.d("Chọn vị trí kí số1:", tongX+":"+tongY);


                        Log.d("Chọn vị trí kí số1:", event.getRawX()+":"+event.getRawY());
                        Log.d("Chọn vị trí x:", (event.getRawX() + xCoOrdinate)+"");
                        Log.d("Chọn vị trí y:", (event.getRawY() + yCoOrdinate)+"");
                        Log.d("Width", width+"");
                        Log.d("height", height+"");
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        // Both listeners below run the same steps and call getMauKiSo, which returns at once and
        // does its work on a new thread.
        btnCVT_KS.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the text before the first colon is used as the file path, so "p:q"
                        // gives "p".
                        String batfilekiso_1 = batfilekiso.split("\\:")[0];
                        Log.d("file path",batfilekiso_1);
                        String fileName = Common.fileName(batfilekiso_1);
                        // The domain is the text between the first "___" and the next "__", so
                        // "a___https-X__b" gives "https-X". The path must contain "___", or the
                        // split has no index 1 and the click throws.
                        String domainfile = (""+batfilekiso_1).split("___")[1].split("__")[0];
                        if(domainfile.toString().indexOf("http-")== -1 && domainfile.toString().indexOf("https-")== -1) {
                            domainfile = domainfile.replaceFirst("^(https?)", "$1://");
                        }
                        else{
                            domainfile = (""+domainfile.replace("https-","https://")).replace("http-", "http://");
                        }
                        Log.d(" fileName ki so tu dong bcy",fileName);
                        Log.d(" domainfile ki sotu dong",domainfile);
                        getMauKiSo(fileName,batfilekiso_1,vbId,domainfile);

                    }
                });
        // Same steps as btnCVT_KS: split the source string, derive the file name and domain, and
        // start getMauKiSo.
        btnTD_KS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String batfilekiso_1 = batfilekiso.split("\\:")[0];
                String fileName = Common.fileName(batfilekiso_1);
                String domainfile = (""+batfilekiso_1).split("___")[1].split("__")[0];
                if(domainfile.toString().indexOf("http-")== -1 && domainfile.toString().indexOf("https-")== -1) {
                    domainfile = domainfile.replaceFirst("^(https?)", "$1://");
                }
                else{
                    domainfile = (""+domainfile.replace("https-","https://")).replace("http-", "http://");
                }
                Log.d(" fileName ki so tu dong bcy",fileName);
                Log.d(" domainfile ki sotu dong",domainfile);
                getMauKiSo(fileName,batfilekiso_1,vbId,domainfile);
            }
        });

    }
    /**
     * Fetches the user's signature image link, then hands it with the other arguments to
     * goidichvukiso from the same worker thread. Only HTTP 200 with a non-empty data.link_cks
     * continues; a non-200 status or an empty link shows a toast, and JSON or network errors are
     * only printed.
     */
    public void getMauKiSo(final String filename, final String filepath, final String idVB, final String domainfile){

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;

                try {
                    // The user ID is appended as it is, without URL encoding.
                    url = new URL(Common.SERVER_DOMAIN + "DanhMuc/CKS/cks"+"?ma_ctcb="+User.getInstance().ID);
                    Log.d("url mau ki so", url.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // The token comes from the "mySharedPre" preferences. If none is stored, the
                    // header carries Bearer followed by the text null, since string concatenation
                    // turns null into "null".
                    SharedPreferences pref = getSharedPreferences("mySharedPre", MODE_PRIVATE);
                    String accessToken  = pref.getString("accessToken", null);
                    Log.d("accessToken getNhacViec", accessToken != null ? "***" : "null");
                    urlConnection.setRequestProperty("content-type", "application/json");
                    urlConnection.addRequestProperty("Authorization", "Bearer "+accessToken);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    urlConnection.setRequestMethod("GET");
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }

                int statusCode = 0;
                try {
                    // getResponseCode sends the request and waits for the reply; if it throws, the
                    // IOException catch at the end only prints it.
                    statusCode = urlConnection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        InputStream it = null;
                        try {
                            it = urlConnection.getInputStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // InputStreamReader without a charset uses the platform default, which on
                        // Android is UTF-8.
                        BufferedReader bfreader = new BufferedReader(new InputStreamReader(it));
                        String line = null;
                        try {
                            line = IOUtils.toString(bfreader);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.i("Inputstream mau ki so", line);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(line);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // String.valueOf turns a JSON null into the text "null" through
                            // JSONObject.NULL, which is why that text is treated like an empty
                            // link.
                            String link_cks = String.valueOf(object.getJSONObject("data").get("link_cks"));
                            if(link_cks.equals("") || link_cks.equals("null") ){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(filemorekiso.this, "Không tìm thấy file kí số!!!", Toast.LENGTH_LONG).show();
                                    }
                                });

                            }else {
                                // Starts the next thread; this thread then closes the reader and
                                // ends without waiting for it.
                                goidichvukiso(link_cks,filename,filepath,  idVB, domainfile);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        try {
                            bfreader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(filemorekiso.this, "Không tìm thấy đường dẫn kí số!!!", Toast.LENGTH_LONG).show();

                            }
                        });

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Posts the URL-encoded signing parameters: file, signature image, page and marker position.
     * It then reads a plain-text reply whose quoted token before any | is the file id passed to
     * getChuoiFileKiSo. A failure to open the output stream is the one case that stops early, with
     * a toast.
     */
    public void goidichvukiso(final String link_cks,final String link_filenam, final String link_filepath, final String idVB,final String domainfile) throws IOException {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("Log", "Vào hàm goidichvukiso "+link_cks);
                URL url = null;
                try {
                    url = new URL(Common.SERVER_DOMAIN + "tien-ich/ky-so-sim");
                    Log.d("url goidichvukiso la", url.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                HttpURLConnection urlConnection = null;
                try {
                    // Only the Authorization header is set here; no content type is added to this
                    // POST.
                    urlConnection = (HttpURLConnection) url.openConnection();
                    SharedPreferences pref = getSharedPreferences("mySharedPre", MODE_PRIVATE);
                    String accessToken  = pref.getString("accessToken", null);
                    urlConnection.addRequestProperty("Authorization", "Bearer "+accessToken);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Stays empty if encoding throws, and then an empty body is posted. UTF-8 is
                // always supported in Java, so that catch is not reached in practice.
                String urlParams = "";
                Log.d("domian cat chuoi: ",Common.SERVER_DOMAIN.substring(0, Common.SERVER_DOMAIN.length() - 5));

                // The file, its name and the image link are URL-encoded as UTF-8, so the body is
                // ASCII. domainapi is SERVER_DOMAIN with its last 5 characters cut
                // off. Math.round(float) returns int and /10 is integer division, so llx and lly
                // go out as whole points: tongX 297.46 gives round(2974.6) = 2975, then 297.
                try {
                    // macongvan is the part of idVB after its first underscore, and trangky is the
                    // one-based pageNumber. domainfile, domainapi and msspProvider are inserted
                    // without encoding.
                    urlParams = "uri=http://203.0.113.10/VNPTsignature/rest/signature/byBase64/list&file="+URLEncoder.encode(link_filepath, "UTF-8")+"&filename="+URLEncoder.encode(link_filenam, "UTF-8")+"&macongvan="+idVB.split("_")[1]+"&tenchucdanh=&filehinhanh="+URLEncoder.encode(link_cks, "UTF-8")+"&trangky="+pageNumber+"&domainfile="+domainfile+"&domainapi="+Common.SERVER_DOMAIN.substring(0,Common.SERVER_DOMAIN.length() - 5)+"&msspProvider="+loai_ki_so+"&llx="+Math.round(tongX*10)/10+"&lly="+Math.round(tongY*10)/10;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.d("urlParams goidichvukiso la", urlParams.toString());

                try {
                    urlConnection.setRequestMethod("POST");
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }
                //Sets the doOutput property to true
                urlConnection.setDoOutput(true);

                DataOutputStream out = null;
                try {
                    // getOutputStream opens the connection; if that fails, the user sees a toast
                    // and the thread returns, so no reply is read.
                    out = new DataOutputStream(urlConnection.getOutputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(filemorekiso.this, "Gọi dịch vụ kí số không thành công!!!", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                try {
                    // writeBytes keeps only the low 8 bits of each char; the body above is
                    // encoded to ASCII, so it goes out whole.
                    out.writeBytes(urlParams);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // The body is flushed and closed before getResponseCode, which needs the
                    // request body to be complete.
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    int statusCode  = urlConnection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream it = null;
                        try {
                            it = urlConnection.getInputStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        BufferedReader bfreader=new BufferedReader(new InputStreamReader(it));
                        String line = null;
                        try {
                            line = IOUtils.toString(bfreader);
                        } catch (IOException e) {
                            Log.i("Result erorr",e.getMessage());
                        }
                        Log.i("Result goidichvukiso", line);
                        try
                        {
                            // The raw reply is checked as a whole against "", "null" and "-1". A
                            // null line from a failed read makes toString throw
                            // NullPointerException, which the catch below only logs.
                            String maFileID=line.toString();
                            Log.d("maFileID",maFileID.split("\\|")[0]);
                            if(maFileID.equals("") || maFileID.equals("null") || maFileID.equals("-1") ){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(filemorekiso.this, "Không lấy được file id kí số!!!", Toast.LENGTH_LONG).show();
                                    }
                                });

                            }else
                            {
                                // The id is the text between the first two double quotes of the
                                // part before the first |. A reply "ID"|rest gives the part "ID"
                                // with its quotes, which splits into ["", "ID"], and index 1 is
                                // ID. A reply with no quote has no index 1 and ends in the logged
                                // exception.
                                getChuoiFileKiSo(maFileID.split("\\|")[0].split("\"")[1],link_filepath);
                            }

                        }
                        catch (Exception ex)
                        {
                            Log.d("Error maFileID: ",ex.getMessage());
                        }


                        try {
                            bfreader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(filemorekiso.this, "Gọi dịch vụ kí số không thành công!!!", Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Shows the signing dialog, then fetches the signed file for fileId on a new thread. A reply
     * other than the JSON string "Timeout." closes the dialog and, with a non-empty fileid,
     * registers the signed file and asks whether to forward; a timeout sends the user back. A
     * non-200 reply closes the dialog with a toast, and an IOException closes it silently.
     */
    public void getChuoiFileKiSo(final String fileId,final String filePath) {

        try
        {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ProgressDialog.show must run on the main thread; the dialog it returns
                    // replaces progressDialog, the field that handler dismisses.
                    progressDialog = ProgressDialog.show(filemorekiso.this, "", "Đang kí số!");
                }
            });
        }catch(Exception ex)
        {
            Log.d("Error progressDialog",ex.getMessage());
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    // FileID goes in unencoded, and both ma_ctcb and madv take
                    // User.getInstance().ID.
                    url = new URL(Common.SERVER_DOMAIN + "tien-ich/ky-so-sim-GetFileSigned?FileID="+fileId+"&ma_ctcb="+User.getInstance().ID+"&madv="+User.getInstance().ID);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                Log.d("url getChuoiFileKiSo", url.toString());

                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // getApplicationContext reaches the same "mySharedPre" file the other requests
                    // read, since preferences are looked up by name within the app.
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("mySharedPre", MODE_PRIVATE);
                    String accessToken  = pref.getString("accessToken", null);
                    Log.d("accessToken getNhacViec", accessToken != null ? "***" : "null");
                    urlConnection.setRequestProperty("content-type", "application/json");
                    urlConnection.addRequestProperty("Authorization", "Bearer "+accessToken);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    urlConnection.setRequestMethod("GET");
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }

                int statusCode = 0;
                try {
                    statusCode = urlConnection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {

                        InputStream it = null;
                        try {
                            it = urlConnection.getInputStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        BufferedReader bfreader = new BufferedReader(new InputStreamReader(it));
                        String line = null;
                        try {
                            line = IOUtils.toString(bfreader);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.i("Inputstream getChuoiFileKiSo", line);
                        // Compares the whole body, quotes included and ignoring case, so only a
                        // reply that is exactly the JSON string "Timeout." counts as a timeout.
                        if(!line.toString().equalsIgnoreCase("\"Timeout.\""))
                        {
                            try{
                                // The direct dismiss runs on this worker thread; the try keeps an
                                // exception from it from stopping the reply handling.
                                handler.sendEmptyMessage(0);
                                handler.sendEmptyMessage(0);
                                progressDialog.dismiss();
                            }catch(Exception ex)
                            {
                                Log.d("Error progressDialog dismiss ",ex.getMessage());
                            }
                            JSONObject object = null;
                            try {
                                // An unparseable body leaves object null, which leads to the
                                // failure toast below rather than an exception.
                                object = new JSONObject(line);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                if(object != null && object.has("fileid")){
                                    // getString throws JSONException when filepath or macongvan is
                                    // missing, and that case is only printed, with no toast.
                                    String fileid = object.getString("fileid");
                                    final String filepath = object.getString("filepath");
                                    String macongvan = object.getString("macongvan");

                                    Log.d("fileid la: ", fileid.toString());
                                    Log.d("filepath la: ", filepath.toString());
                                    if(fileid.equals("") || fileid.equals("null") ){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(filemorekiso.this, "Không tìm thấy file kí số!!!", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                    else {
                                        // only a signed file is registered as the new file string
                                        getCapNhatFileKiSo(filepath+":"+batfilekiso,macongvan);
                                        // getCapNhatFileKiSo runs on its own thread, so the dialog
                                        // is shown without waiting for the update's result.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                confirmForwardDialogKiSo(filepath);
                                            }
                                        });

                                    }
                                }else{
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(filemorekiso.this, "Kí số không thành công!!!", Toast.LENGTH_LONG).show();

                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                            try {
                                bfreader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // Dismisses the signing dialog before the toast and the return to the
                            // outgoing list.
                            handler.sendEmptyMessage(0);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(filemorekiso.this, "Kí số không thành công,số điện thoại không đăng kí hoặc chưa nhập mã pin!!!", Toast.LENGTH_LONG).show();
                                }
                            });

                            // On timeout the user is sent back to the outgoing list, whose first tab
                            // is the role's waiting one (leaders: Chờ duyệt, others: Chờ xử lý).
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.addFragment(new VBDiFragment());
                                    finish();
                                }
                            });

                        }


                    } else {
                        // Any status other than 200 closes the dialog and shows a toast.
                        handler.sendEmptyMessage(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(filemorekiso.this, "Không tìm thấy đường dẫn kí số!!!", Toast.LENGTH_LONG).show();

                            }
                        });

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A network failure here still closes the signing dialog, though no toast is
                    // shown.
                    handler.sendEmptyMessage(0);
                }
            }
        });
        thread.start();
    }

    /**
     * Must run on the main thread, and it is only called through runOnUiThread. "Có" closes this
     * activity and opens the forwarding to the clerk (VBDiChuyenFragment) for the document in vbId
     * with fileVB. "Không" hides the marker and btnCVT_KS and opens dsfile.
     */
    public void confirmForwardDialogKiSo(final String dsfile) {
        // Built with the activity as context. The dialog is cancelable by default, and cancelling
        // it takes neither action.
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("Ký số thành công, chuyển văn thư phát hành!")
                .setPositiveButton("Có", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                            VanBan vanBan = new VanBan();
                            // Same underscore rule as in the signing request: a vbId without an
                            // underscore throws here.
                            vanBan.maCongVan = vbId.split("_")[1];
                            vanBan.linkCongVan = fileVB;
                            VBDiChuyenFragment fm = VBDiChuyenFragment.newInstance(vanBan);
                            // type is set after newInstance and before the fragment is added.
                            fm.type = VBDiChuyenFragment.CHUYEN_VT;
                            MainActivity.addFragment(fm);
                            // finish follows addFragment, so this activity closes once the
                            // fragment has been handed over.
                            finish();
                    }
                }).setNegativeButton("Không", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                    // Hiding the marker and btnCVT_KS leaves btnTD_KS visible, so signing can
                    // still be started from that button.
                    img_chamkiso.setVisibility(View.GONE);
                    btnCVT_KS.setVisibility(View.GONE);
                    xemdanhsachfilekiso(dsfile);

            }

                })

                .show();
    }


    /**
     * Reports the new file string for macongvan, URL-encoded. Success is judged only by an "id"
     * key in the JSON reply; without it a toast is shown.
     */
    public void getCapNhatFileKiSo(final String filepath,final String macongvan){

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;

                try {
                    // The catch takes IOException, which covers both UnsupportedEncodingException
                    // and MalformedURLException; on either, url stays null.
                    url = new URL(Common.SERVER_DOMAIN+"van-ban-di/van-thu-cap-nhat-file-khi-phat-hanh"+"?ma_van_ban_di="+macongvan+"&chuoi_file_moi="+URLEncoder.encode(filepath, "UTF-8"));
                    Log.d("url getCapNhatFileKiSo", url.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("mySharedPre", MODE_PRIVATE);
                    String accessToken  = pref.getString("accessToken", null);
                    Log.d("accessToken getNhacViec", accessToken != null ? "***" : "null");
                    urlConnection.setRequestProperty("content-type", "application/json");
                    urlConnection.addRequestProperty("Authorization", "Bearer "+accessToken);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    urlConnection.setRequestMethod("GET");
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }

                int statusCode = 0;
                try {
                    statusCode = urlConnection.getResponseCode();
                    // Only a 200 reply is parsed; any other status shows a toast.
                    if (statusCode == HttpURLConnection.HTTP_OK)
                    {
                        InputStream it = null;
                        try {
                            it = urlConnection.getInputStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        BufferedReader bfreader = new BufferedReader(new InputStreamReader(it));
                        String line = null;
                        try {
                            line = IOUtils.toString(bfreader);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.i("Inputstream getCapNhatFileKiSo", line);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(line);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            Log.i("id getCapNhatFileKiSo", object.getString("id").toString());
                        }
                        catch (JSONException e) {
                            Log.i("ERORR getCapNhatFileKiSo",e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(filemorekiso.this, "Không thẻ cập nhật file kí số!!!", Toast.LENGTH_LONG).show();

                                }
                            });
                        }
                        try {
                            bfreader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(filemorekiso.this, "Cập nhất file kí số không thành công!!!", Toast.LENGTH_LONG).show();

                            }
                        });

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Load completion is ignored, and the page count is not kept.
     */
    @Override
    public void loadComplete(int nbPages) {

    }
    /**
     * PDFView reports zero-based pages, so page 0 becomes pageNumber 1, the value sent as trangky.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page+1;

        Log.d("pageNumber",pageNumber+"");

    }
    /**
     * Opens or downloads a single signed file named by fileList. The text "null", or a list that
     * splits into more than one part at colons, does nothing. A Word or Excel file is queued in
     * DownloadManager; other files go to a viewer as PDF on Android 7.0 and up, and to
     * Util.downLoad below that. When no app can view the file, DownloadManager fetches it instead.
     */
    public void xemdanhsachfilekiso(String fileList) {
        if (!"null".equals(fileList)) {
            if(fileList.split("\\:").length==1) {
                String path = fileList.toString().split("\\:")[0];
                Log.d(" path", path);
                String fileName = Common.fileName(path);
                Log.d(" fileName", fileName);
                SharedPreferences pref = getSharedPreferences("mySharedPre", MODE_PRIVATE);
                String refreshToken = pref.getString("refreshToken", null);
                // The download link comes from Common.fileUrl with the stored refresh token, and
                // spaces become %20.
                String newPath = Common.fileUrl(path, "download", refreshToken).replace(" ", "%20");
                Log.d(" newPath", newPath);
                // Same last-dot split as in onCreate, but outside the try, so a file name without
                // a dot throws here.
                String ext = fileName.split("\\.(?=[^\\.]+$)")[1];
                try {
                    Toast.makeText(getBaseContext(), "Đang mở văn bản... ", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    System.out.println("file den ne: " + ext);
                    if (ext.equals("doc") || ext.equals("docx") || ext.equals("xlsx") || ext.equals("xls")) {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(newPath));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        }
                        // Saved under the file name in the public Downloads folder; the
                        // notification stays visible after the download ends.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        dm.enqueue(request);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri uri = Uri.parse(newPath);
                            // The remote URL goes to a viewer with the PDF MIME type, whatever the
                            // extension. If no app takes it, startActivity throws
                            // ActivityNotFoundException and the catch below downloads the file.
                            intent.setDataAndType(uri, "application/pdf");
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } else {
                            // newPath already has no spaces, so only the fileName replacement
                            // changes anything here.
                            Util.downLoad(this, newPath.replace(" ", "%20"), fileName.replace(" ", "%20"));
                        }
                    }
                } catch (ActivityNotFoundException ex) {
                    // Fallback when no viewer app exists: the same download as for Word and Excel
                    // files, with a description and an empty title.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(newPath));
                    request.setDescription("Văn bản đến tải về");
                    request.setTitle("");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    }
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);

                    Log.e("Viewer not installed on your device.", ex.getMessage());
                }
            }
        }

    }
    /**
     * Downloads a URL to a file under /sdcard, returning null on success or cancel and an error
     * text otherwise. The caller's context is kept in a field.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }


                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // The output name is pathname with spaces replaced by %20, written directly under
                // /sdcard.
                output = new FileOutputStream("/sdcard/" + pathname.replace(" ", "%20"));

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // read returns -1 at the end of the stream; each pass writes only the count bytes
                // just read.
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        // On cancel only the input is closed here; the finally block still closes
                        // both streams and disconnects.
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 cannot overflow an int: 2048 bytes of 8192
                    // gives 25 percent.
                    total += count;
                    // publishing the progres
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, including a bad URL, is returned as its toString text rather than
                // thrown.
                return e.toString();
            } finally {
                // Close errors are ignored so that disconnect still runs.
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
     * Checks the file with a HEAD request, then asks for only its opening bytes with a Range GET
     * and saves them under the Download folder. Every path returns null, and errors are only
     * logged.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... f_url) {
            try
            {
                URL url = new URL(f_url[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("HEAD");

                int fileSize=0;
                // Continues only when HEAD returns 200; the content length it reports is only
                // logged.
                if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
                    fileSize= urlConnection.getContentLength();
                    Log.d("ERF","Length of file: " + fileSize);

                    // A connection carries one request, so the HEAD connection is dropped and a
                    // new one is opened for the GET.
                    urlConnection.disconnect();
                    // fetch only the first bytes of the file
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    // Range bounds are inclusive, so bytes 0 to 1000 ask for 1001 bytes.
                    urlConnection.setRequestProperty("Range", "bytes=" + 0 + "-" + 1000);
                    int responseCode = urlConnection.getResponseCode();
                    // Only 206 Partial Content is saved; a server that ignores Range and replies
                    // 200 with the whole file leaves nothing written.
                    if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        InputStream inputStream = urlConnection.getInputStream();
                        // Same %20 naming as DownloadTask, but under the Download folder of
                        // external storage.
                        String outputPath = Environment.getExternalStorageDirectory().toString() + "/Download/" + pathname.replace(" ", "%20");
                        FileOutputStream outputStream = new FileOutputStream(outputPath);
                        int bytesRead = -1;
                        byte[] buffer = new byte[MEGABYTE];
                        // Reads until read returns -1, and the > 0 test also stops on 0; the 1 MiB
                        // buffer is far larger than the requested range.
                        while ((bytesRead = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        outputStream.close();

                        return null;
                    }
                }


            }
            catch(Exception e)
            {
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        /**
         * doInBackground publishes no progress, so this stays empty.
         */
        @Override
        protected void onProgressUpdate(String... progress) {

        }

        /**
         * The result is always null, and nothing is done with it.
         */
        @Override
        protected void onPostExecute(String file_url) {

        }

    }
}
