/*
 * Shows the details, attached documents and attendee list of one meeting, fetched from a server
 * whose domain comes from the logged-in user. onCreateView reads the meeting id, builds three list
 * adapters over the fragment's own lists and binds the views; each onResume then starts two
 * background tasks that fill in the attendees and the meeting detail. Both tasks build their URL
 * from a Constant template by substituting {MEETING_ID} and {DOMAIN}, fetch it off the UI thread
 * with Util.httpGet, and parse the nested Sections object in onPostExecute on the UI thread.
 * Tapping a row in any of the three lists builds a download link and passes it to Util.downLoad.
 */
package vn.veldetra.meeting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.bean.User;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Util;

public class MeetingScheduleFragment extends BaseFragment {
    private ListView lvMeetingAttend, lvRelativeDocument, lvDocumentMeeting;
    private MeetingScheduleAttendAdapter adapterMeetingAttend;
    private RelativeDocumentAdapter adapterRelativeDocument, adapterDocumentMeeting;

    private TextView txtNameMeetingIt, txtAddressMeetingIt, txtFieldMeetingIt, txtPersonalMeetingIt,
            txtContentMeetingIt, txtMainUnitMeetingIt, txtOtherMemberMeetingIt, txtTimeMeetingIt,
            txtFormalMeetingIt, txtCategoryMeetingIt, txtReportMeetingIt, txtNoteMeetingIt, txtInviterMeetingIt,
            txtRollCalledMeetingIt, txtMeetingTotalIt, txtMeetingStatisticIt;

    /**
     * Last values parsed from the detail response; they belong to the fragment instance, not the
     * view, so a view recreated by this same instance starts from whatever the previous fetch left
     * here.
     */
    private String strNameMeetingIt, strAddressMeetingIt, strFieldMeetingIt, strPersonalMeetingIt,
            strContentMeetingIt, strMainUnitMeetingIt, strOtherMemberMeetingIt, strTimeMeetingIt,
            strFormalMeetingIt, strCategoryMeetingIt, strReportMeetingIt, strNoteMeetingIt, strInviterMeetingIt,
            strRollCalledMeetingIt,  strMeetingStatisticIt;

    /**
     * Static, so shared by every instance of this fragment; each onCreateView overwrites ID with
     * its own argument and each fetch overwrites the URLs, so the most recent writer's values are
     * the ones both tasks read.
     */
    public static String URL = "", URL_ATTEND = "";
    public static int ID = 0;
    public static final String TAG = "MeetingScheduleFragment";
    /**
     * Backing lists handed to the three adapters in onCreateView; the click handlers index into
     * these same lists by row position, so rows shown and list entries must stay in step.
     */
    List<MeetingScheduleAttend> listMeetingScheduleAttend = new ArrayList<MeetingScheduleAttend>();
    List<RelativeDocument> listRelativeDocument = new ArrayList<RelativeDocument>();
    List<RelativeDocument> listDocumentMeeting = new ArrayList<RelativeDocument>();

    private long lastDownload = -1;
    /**
     * Semicolon-joined names and the matching semicolon-joined sources for meeting documents and
     * linked documents; the i-th name pairs with the i-th source when rows are built.
     */
    private String strDocumentMeetingIt, strSRCDocumentMeetingIt = "", strRelativeDocumentMeetingIt = "",
            strSRCRelativeDocumentMeetingIt = "";
    TextView label, labelRollCall;
    /**
     * Server host copied from the User singleton in onCreateView; it fills the {DOMAIN}
     * placeholder of every request URL and every templated download URL.
     */
    String DOMAIN = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_meeting_schedule, container, false);

        // Requires an "id" argument; if the fragment was created without arguments, getArguments()
        // returns null and this line throws.
        ID = getArguments().getInt("id");

        DOMAIN = User.getInstance().domain;

        // Created before bodyProcess runs so that the list views can be bound to them there.
        adapterMeetingAttend = new MeetingScheduleAttendAdapter(getActivity(), listMeetingScheduleAttend);

        adapterRelativeDocument = new RelativeDocumentAdapter(getActivity(), listRelativeDocument);

        adapterDocumentMeeting = new RelativeDocumentAdapter(getActivity(), listDocumentMeeting);

        bodyProcess(rootView);

        return rootView;
    }

    /**
     * Looks up every view the two tasks later write to and binds each list view to its adapter;
     * these fields must be set before the tasks' onPostExecute runs, which holds because
     * onCreateView comes before onResume.
     */
    private void bodyProcess(final View rootView) {

        label = (TextView) rootView.findViewById(R.id.lblDetailMeeting);
        // Breadcrumb-style header: the meeting label, " > ", then the section label; the roll-call
        // header below follows the same pattern.
        label.setText(getResources().getString(R.string.lblMeeting) + " > " + getResources().getString(R.string.lblMeetingDetail));


        labelRollCall = (TextView) rootView.findViewById(R.id.lblMeetingAttend);
        labelRollCall.setText(getResources().getString(R.string.lblMeeting) + " > " + getResources().getString(R.string.txtMeetingAttend));

        txtNameMeetingIt = (TextView) rootView.findViewById(R.id.txtNameMeetingIt);

        txtAddressMeetingIt = (TextView) rootView.findViewById(R.id.txtAddressMeetingIt);

        txtFieldMeetingIt = (TextView) rootView.findViewById(R.id.txtFieldMeetingIt);

        txtPersonalMeetingIt = (TextView) rootView.findViewById(R.id.txtPersonalMeetingIt);
        // On a fresh instance this field is still null, so the view starts blank; on a recreated
        // view it shows the value from the previous fetch until the new one lands.
        txtPersonalMeetingIt.setText(strPersonalMeetingIt);

        txtContentMeetingIt = (TextView) rootView.findViewById(R.id.txtContentMeetingIt);

        txtMainUnitMeetingIt = (TextView) rootView.findViewById(R.id.txtMainUnitMeetingIt);

        txtOtherMemberMeetingIt = (TextView) rootView.findViewById(R.id.txtOtherMemberMeetingIt);

        txtTimeMeetingIt = (TextView) rootView.findViewById(R.id.txtTimeMeetingIt);

        txtFormalMeetingIt = (TextView) rootView.findViewById(R.id.txtFormalMeetingIt);

        txtCategoryMeetingIt = (TextView) rootView.findViewById(R.id.txtCategoryMeetingIt);

        txtReportMeetingIt = (TextView) rootView.findViewById(R.id.txtReportMeetingIt);
        txtReportMeetingIt.setText(strReportMeetingIt);

        txtNoteMeetingIt = (TextView) rootView.findViewById(R.id.txtNoteMeetingIt);

        txtInviterMeetingIt = (TextView) rootView.findViewById(R.id.txtInviterMeetingIt);

        txtRollCalledMeetingIt = (TextView) rootView.findViewById(R.id.txtRollCalledMeetingIt);

        txtMeetingTotalIt = (TextView) rootView.findViewById(R.id.txtMeetingTotal);

        txtMeetingStatisticIt = (TextView) rootView.findViewById(R.id.txtMeetingStatistic);

        lvMeetingAttend = (ListView) rootView.findViewById(R.id.listMeetingAttender);
        lvMeetingAttend.setAdapter(adapterMeetingAttend);

        lvRelativeDocument = (ListView) rootView.findViewById(R.id.listRelativeDocumentMeeting);
        lvRelativeDocument.setAdapter(adapterRelativeDocument);

        lvDocumentMeeting = (ListView) rootView.findViewById(R.id.listDocumentMeeting);
        lvDocumentMeeting.setAdapter(adapterDocumentMeeting);

        clickAndDownload(rootView);

    }

    /**
     * Installs the three row-click handlers; each reads the tapped row by position from the list
     * behind that view's adapter.
     */
    private void clickAndDownload(final View rootView) {
        lvRelativeDocument.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                String strDocumentLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD;
                // This template takes the file link through {TEN_FILE}, while the meeting-document
                // template below uses {FILE}; each handler must substitute the placeholder its own
                // Constant contains, and any part of the template without a placeholder is left
                // unchanged.
                strDocumentLink = strDocumentLink.replace("{TEN_FILE}", listRelativeDocument.get(position).getLink());
                strDocumentLink = strDocumentLink.replace("{DOMAIN}", DOMAIN);

                // The row's display name is passed on as the name for the downloaded file.
                String strFileName = listRelativeDocument.get(position).getName();

                Util.downLoad(getActivity(), strDocumentLink, strFileName);
            }
        });
        lvDocumentMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String strDocumentLink = Constant.DOCUMENT_MEETING_DOWNLOAD;
                strDocumentLink = strDocumentLink.replace("{FILE}", listDocumentMeeting.get(position).getLink());
                strDocumentLink = strDocumentLink.replace("{DOMAIN}", DOMAIN);

                String strFileName = listDocumentMeeting.get(position).getName();

                Util.downLoad(getActivity(), strDocumentLink, strFileName);
            }
        });
        lvMeetingAttend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Attendee rows already carry a full link built in ATTENDAsyncTask, so no template
                // is applied; rows whose document was plain text carry an empty link here.
                String strDocumentLink = listMeetingScheduleAttend.get(position).getDocumentLink();
                String strFileName = listMeetingScheduleAttend.get(position).getDocument();

                Util.downLoad(getActivity(), strDocumentLink, strFileName);
            }
        });
    }


	@Override 
    public void onResume() { 
        // Both fetches restart on every resume, so returning to the fragment reloads the data;
        // they write to different views and adapters, so the order in which they finish does not
        // matter.
        new ATTENDAsyncTask().execute();
        new JSONAsyncTask().execute();
        super.onResume();
    } 

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Fetches the meeting detail and writes it into the text views and into both document lists.
	 */
	class JSONAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			try {
				// Any exception while building the URL or fetching is turned into an empty string,
				// which onPostExecute treats as nothing to show.
				URL = Constant.MEETING_DETAIL.replace("{MEETING_ID}", String.valueOf(ID));
                URL = URL.replace("{DOMAIN}", DOMAIN);
				Log.i("URL JSONAsyncTask", URL);
				Log.i("ID JSONAsyncTask", String.valueOf(ID));
				return Util.httpGet(URL);
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty result, as produced by a failed fetch, leaves every view as it was.
				if (result.length()>0){
					JSONObject json = new JSONObject (result);
					// The response nests as Sections, then DETAIL_HOP, then Table; each level is
					// read as text and parsed again, and a missing level yields "", which makes
					// the next JSONObject constructor throw into the outer catch.
					String strTable = json.optString("Sections");
					strTable = new JSONObject (strTable).optString("DETAIL_HOP");
					strTable = new JSONObject (strTable).optString("Table");

                    // "Table" is either an array of rows or a single object
                    try{
                        // The JSONArray constructor throws on text that starts with "{", so a
                        // single-object Table goes to the catch below; when it is an array only
                        // its first row is used.
                        JSONArray jsonArray = new JSONArray(strTable);
                        if (jsonArray.length() > 0 ) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            strNameMeetingIt = jsonObject.optString("TEN_CUOC_HOP", "");
                            strAddressMeetingIt = jsonObject.optString("TEN_PHONG_HOP", "");
                            strFieldMeetingIt = jsonObject.optString("TEN_LINH_VUC_HOP", "");
                            // Name, Link
                            strDocumentMeetingIt = jsonObject.optString("TEN_TAI_LIEU");
                            strSRCDocumentMeetingIt = jsonObject.optString("SRC_TAI_LIEU", "");
                            strPersonalMeetingIt = jsonObject.optString("SRC_TLCANHAN", "");
                            strContentMeetingIt = jsonObject.optString("NOI_DUNG_CUOC_HOP", "");
                            strMainUnitMeetingIt = jsonObject.optString("TEN_DON_VI", "");
                            strOtherMemberMeetingIt = jsonObject.optString("THANH_PHAN_THAM_DU_TEXT1");
                            strTimeMeetingIt = jsonObject.optString("NGAY_BAT_DAU");
                            strFormalMeetingIt = jsonObject.optString("TEN_HINH_THUC_HOP");
                            strCategoryMeetingIt = jsonObject.optString("TEN_HINH_HOP");
                            strRelativeDocumentMeetingIt = jsonObject.optString("TEN_LIEN_KET");
                            strSRCRelativeDocumentMeetingIt = jsonObject.optString("SRC_LIEN_KET");
                            strNoteMeetingIt = jsonObject.optString("GHI_CHU");
                            strInviterMeetingIt = jsonObject.optString("CB_MOI");
                            strRollCalledMeetingIt = jsonObject.optString("CB_DD");

                            txtNameMeetingIt.setText(strNameMeetingIt);

                            txtAddressMeetingIt.setText(strAddressMeetingIt);

                            txtFieldMeetingIt.setText(strFieldMeetingIt);
                            txtPersonalMeetingIt.setText(strPersonalMeetingIt);

                            // Names and sources are split in parallel: names "a.doc;b.pdf" with
                            // sources "s1;s2" yield two rows, (a.doc, s1) and (b.pdf, s2).
                            String[] strDocument = strDocumentMeetingIt.split(";");
                            String[] strSRCDocument = strSRCDocumentMeetingIt.split(";");

                            // Clearing first keeps a reload on resume from appending a second copy
                            // of the same rows.
                            if (adapterDocumentMeeting.getCount() > 0) adapterDocumentMeeting.clear();
                            for (int i = 0; i < strDocument.length; i ++) {
                                RelativeDocument relativeDocument = new RelativeDocument();
                                relativeDocument.setName(strDocument[i]);
                                relativeDocument.setLink(strSRCDocument[i]);
                                adapterDocumentMeeting.add(relativeDocument);
                            }
                            adapterDocumentMeeting.notifyDataSetChanged();


                            txtContentMeetingIt.setText(strContentMeetingIt);

                            txtMainUnitMeetingIt.setText(strMainUnitMeetingIt);

                            txtOtherMemberMeetingIt.setText(strOtherMemberMeetingIt);

                            txtTimeMeetingIt.setText(strTimeMeetingIt);

                            txtFormalMeetingIt.setText(strFormalMeetingIt);

                            txtCategoryMeetingIt.setText(strCategoryMeetingIt);

                            // Linked documents use the same parallel split as the meeting
                            // documents above, from TEN_LIEN_KET and SRC_LIEN_KET.
                            String[] strRelativeDocument = strRelativeDocumentMeetingIt.split(";");
                            String[] strSRCRelativeDocument = strSRCRelativeDocumentMeetingIt.split(";");

                            if (adapterRelativeDocument.getCount() > 0) adapterRelativeDocument.clear();
                            for (int i = 0; i < strRelativeDocument.length; i ++) {
                                RelativeDocument relativeDocument = new RelativeDocument();
                                relativeDocument.setName(strRelativeDocument[i]);
                                relativeDocument.setLink(strSRCRelativeDocument[i]);
                                adapterRelativeDocument.add(relativeDocument);
                            }
                            adapterRelativeDocument.notifyDataSetChanged();

                            txtReportMeetingIt.setText(strReportMeetingIt);

                            txtNoteMeetingIt.setText(strNoteMeetingIt);

                            txtInviterMeetingIt.setText(strInviterMeetingIt);

                            txtRollCalledMeetingIt.setText(strRollCalledMeetingIt);
                        }
                    } catch (Exception e){
                        // Reached when Table is a single object rather than an array; it reads the
                        // same fields, with "" as the default for each.
                        JSONObject jsonObject = new JSONObject(strTable);
                        strNameMeetingIt = jsonObject.optString("TEN_CUOC_HOP");
                        strAddressMeetingIt = jsonObject.optString("TEN_PHONG_HOP", "");
                        strFieldMeetingIt = jsonObject.optString("TEN_LINH_VUC_HOP", "");
                        // Name, Link
                        strDocumentMeetingIt = jsonObject.optString("TEN_TAI_LIEU", "");
                        strSRCDocumentMeetingIt = jsonObject.optString("SRC_TAI_LIEU", "");
                        strPersonalMeetingIt = jsonObject.optString("SRC_TLCANHAN", "");
                        strContentMeetingIt = jsonObject.optString("NOI_DUNG_CUOC_HOP", "");
                        strMainUnitMeetingIt = jsonObject.optString("TEN_DON_VI", "");
                        strOtherMemberMeetingIt = jsonObject.optString("THANH_PHAN_THAM_DU_TEXT1", "");
                        strTimeMeetingIt = jsonObject.optString("NGAY_BAT_DAU", "");
                        strFormalMeetingIt = jsonObject.optString("TEN_HINH_THUC_HOP", "");
                        strCategoryMeetingIt = jsonObject.optString("TEN_HINH_HOP", "");
                        strRelativeDocumentMeetingIt = jsonObject.optString("TEN_LIEN_KET", "");
                        strSRCRelativeDocumentMeetingIt = jsonObject.optString("SRC_LIEN_KET", "");
                        strNoteMeetingIt = jsonObject.optString("GHI_CHU", "");
                        strInviterMeetingIt = jsonObject.optString("CB_MOI", "");
                        strRollCalledMeetingIt = jsonObject.optString("CB_DD", "");

                        txtNameMeetingIt.setText(strNameMeetingIt);

                        txtAddressMeetingIt.setText(strAddressMeetingIt);

                        txtFieldMeetingIt.setText(strFieldMeetingIt);
                        txtPersonalMeetingIt.setText(strPersonalMeetingIt);

                        String[] strDocument = strDocumentMeetingIt.split(";");
                        String[] strSRCDocument = strSRCDocumentMeetingIt.split(";");

                        adapterDocumentMeeting.clear();

                        // "".split(";") returns one empty element, so without this guard an absent
                        // document field would add a single blank row.
                        if(strDocumentMeetingIt.length() > 0) {
                            for (int i = 0; i < strDocument.length; i ++) {
                                RelativeDocument relativeDocument = new RelativeDocument();
                                relativeDocument.setName(strDocument[i]);
                                relativeDocument.setLink(strSRCDocument[i]);
                                adapterDocumentMeeting.add(relativeDocument);
                            }
                        }
                        adapterDocumentMeeting.notifyDataSetChanged();

                        txtContentMeetingIt.setText(strContentMeetingIt);

                        txtMainUnitMeetingIt.setText(strMainUnitMeetingIt);

                        txtOtherMemberMeetingIt.setText(strOtherMemberMeetingIt);

                        txtTimeMeetingIt.setText(strTimeMeetingIt);

                        txtFormalMeetingIt.setText(strFormalMeetingIt);

                        txtCategoryMeetingIt.setText(strCategoryMeetingIt);

                        String[] strRelativeDocument = strRelativeDocumentMeetingIt.split(";");
                        String[] strSRCRelativeDocument = strSRCRelativeDocumentMeetingIt.split(";");

                        adapterRelativeDocument.clear();

                        // Same guard as for the meeting documents: an empty TEN_LIEN_KET adds no
                        // row.
                        if (strRelativeDocumentMeetingIt.length() > 0) {
                            for (int i = 0; i < strRelativeDocument.length; i ++) {
                                RelativeDocument relativeDocument = new RelativeDocument();
                                relativeDocument.setName(strRelativeDocument[i]);
                                relativeDocument.setLink(strSRCRelativeDocument[i]);
                                adapterRelativeDocument.add(relativeDocument);
                            }
                        }
                        adapterRelativeDocument.notifyDataSetChanged();

                        txtReportMeetingIt.setText(strReportMeetingIt);

                        txtNoteMeetingIt.setText(strNoteMeetingIt);

                        txtInviterMeetingIt.setText(strInviterMeetingIt);

                        txtRollCalledMeetingIt.setText(strRollCalledMeetingIt);

                    }


				}
			} catch (Exception e) {
				// Any parse failure is only logged; views already written before it keep their new
				// text.
				e.printStackTrace();
			}
		}
	}

    /**
     * Fetches the attendee list, rebuilds the attendee adapter, and writes the attend, change and
     * absence tally together with the total count.
     */
    class ATTENDAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                // Same URL scheme as the detail fetch, using the member-list template; failures
                // again become an empty string.
                URL_ATTEND = Constant.LIST_MEMBER_MEETING.replace("{MEETING_ID}", String.valueOf(ID));
                URL_ATTEND = URL_ATTEND.replace("{DOMAIN}", DOMAIN);
                Log.i("URL_ATTEND", URL_ATTEND);
                Log.i("ID", String.valueOf(ID));
                return Util.httpGet(URL_ATTEND);
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                // Cleared before parsing, so a failed fetch, whose empty result new JSONObject
                // rejects, leaves the list empty once notifyDataSetChanged runs at the end.
                if (adapterMeetingAttend.getCount() > 0) adapterMeetingAttend.clear();
                JSONObject json = new JSONObject (result);
                // Same nesting as the detail response, with LIST_THAM_DU in place of DETAIL_HOP.
                String strTable = json.optString("Sections");
                strTable = new JSONObject (strTable).optString("LIST_THAM_DU");
                strTable = new JSONObject (strTable).optString("Table");
                try {
                    // "Table" is an array of rows, or a single object for one attendee
                    JSONArray jsonArray = strTable.startsWith("{") ? new JSONArray().put(new JSONObject(strTable)) : new JSONArray(strTable);
                    if (jsonArray.length() > 0 ) {
                        int nAttend = 0, nChangeAttend = 0, nAbsenceAttend = 0;
                        for (int i = 0; i < jsonArray.length(); i ++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // getInt throws when MA_CAN_BO is missing or not numeric; the inner
                            // catch then stops the loop, keeping rows already added but skipping
                            // the tally and total.
                            int nId = jsonObject.getInt("MA_CAN_BO");
                            String strMemberType = jsonObject.optString("LOAI_CB");

                            String strStatus = jsonObject.optString("TRANG_THAI_TEXT");
                            int nStatus = jsonObject.optInt("TRANG_THAI");
                            // Status 0 counts as attending, 1 as changed, and any other value as
                            // absent; a missing TRANG_THAI reads as 0 through optInt and so counts
                            // as attending.
                            if (0 == nStatus) {
                                nAttend ++;
                            } else if (1 == nStatus) {
                                nChangeAttend ++;
                            } else {
                                nAbsenceAttend ++;
                            }

                            String strPosition = jsonObject.optString("CHUC_VU");
                            String strUnit = jsonObject.optString("TEN_DON_VI");

                            String strName = jsonObject.optString("CB_TDU");
                            String strDocument = jsonObject.optString("TAI_LIEU");

                            MeetingScheduleAttend meetingScheduleAttend = new MeetingScheduleAttend();

                            meetingScheduleAttend.setId(nId);
                            meetingScheduleAttend.setName(strName);
                            meetingScheduleAttend.setRole(strPosition);
                            meetingScheduleAttend.setStatus(strStatus);

                            // TAI_LIEU holds either plain text or a link object {"a": {...}}, or is
                            // missing, which reads as no document
                            if (jsonObject.opt("TAI_LIEU") instanceof JSONObject ) {
                                strDocument = new JSONObject (strDocument).optString("a");
                                JSONObject jSRCDocumentMeetingIt = new JSONObject(strDocument);
                                String strTarget = jSRCDocumentMeetingIt.optString("target");

                                String strLink = jSRCDocumentMeetingIt.optString("href");
                                strDocument = jSRCDocumentMeetingIt.optString("content");

                                if (strDocument.length() > 0) {
                                    meetingScheduleAttend.setDocument(strDocument);
                                    String strDownload = "http://{DOMAIN}/".replace("{DOMAIN}", DOMAIN);
                                    strLink = strLink.replace("../", strDownload);
                                    meetingScheduleAttend.setDocumentLink(strLink);
                                } else {
                                    // An empty content means no document, so both fields are
                                    // cleared and a tap on this row passes an empty link.
                                    meetingScheduleAttend.setDocument("");
                                    meetingScheduleAttend.setDocumentLink("");
                                }

                            } else {
                                // Plain-text or missing TAI_LIEU: the text, or "" when missing
                                // since optString defaults to that, is shown with no link.
                                meetingScheduleAttend.setDocument(strDocument);
                                meetingScheduleAttend.setDocumentLink("");
                            }


                            adapterMeetingAttend.add(meetingScheduleAttend);
                        }

                        // Example: statuses 0, 0, 1 and 2 give "( attend: 2 - change: 1 - absence:
                        // 1 )", with the three labels taken from string resources, and the total
                        // below reads " 4".
                        strMeetingStatisticIt = "( " + getResources().getString(R.string.txtAttend) + ": " +  nAttend
                                + " - " + getResources().getString(R.string.txtChange) + ": " +  nChangeAttend
                                + " - " + getResources().getString(R.string.txtAbsence) + ": " +  nAbsenceAttend + " )";
                        txtMeetingStatisticIt.setText(strMeetingStatisticIt);

                        // The total is the number of rows in the response, so it equals the sum of
                        // the three tallies.
                        txtMeetingTotalIt.setText(" " + jsonArray.length());
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even after a parse failure, so the list view reflects the clear done at the
            // start.
            adapterMeetingAttend.notifyDataSetChanged();
        }
    }

}
