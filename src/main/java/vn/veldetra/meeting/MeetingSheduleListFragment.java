/*
 * A fragment that shows the user's meetings and a search form for filtering them. On every resume
 * it starts two background loads: the full meeting list for the current user and domain, and the
 * room list for the room spinner, whose first entry stands for all rooms. The search button copies
 * the form into static fields, and SEARCHAsyncTask builds its URL from them. Both meeting tasks
 * clear the shared adapter and refill it from the nested response Sections, then LIST_LICH_HOP,
 * then Table. In that response Table holds either an array or a single object.
 */
package vn.veldetra.meeting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.bean.User;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Util;

public class MeetingSheduleListFragment extends BaseFragment {
	private ListView lvMeetingSchedule;
	private MeetingScheduleAdapter adapter;

	/**
	 * Request parameters are static, so all instances of this fragment share them. The search
	 * click writes them on the main thread, and the background task reads them after execute. Each
	 * text filter is reset to an empty string when its field is empty.
	 */
	public static String DOMAIN = "", USER_ID = "", MEETING_ROOM_ID = "",
			STATUS_ID = "", URL = "", URL_ROOM = "", URL_TMP = "", FILE_NAME = "",
			TITLE = "", START_TIME = "", END_TIME = "";

	private EditText edtAttachFile, edtNameMeeting;
	private Spinner spnRoomMeeting, spnStatus;
	private Button btnSearchMeeting, btnResetMeeting;
	EditText edtStartDate, edtEndDate;

	/**
	 * This is the adapter's backing list, so adapter.add and adapter.clear change this list
	 * directly.
	 */
	List<MeetingSchedule> listMeetingSchedule = new ArrayList<MeetingSchedule>();
	/**
	 * listRoom runs in parallel with listRoomName: spinner position i maps to listRoom.get(i).
	 * Both lists must be built in the same order, starting with the same "all" entry.
	 */
	ArrayList<MeetingRoom> listRoom = new ArrayList<MeetingRoom>();
	ArrayList<String> listRoomName = new ArrayList<String>();
	ArrayList<String> lstStatus = new ArrayList<String>();
	/**
	 * Holds the room chosen in the room spinner. It starts with id "0", the same id as the "all"
	 * entry, so a search made before the rooms load sends room id "0".
	 */
	MeetingRoom selected = new MeetingRoom();
	
	String[] statusArr;
	/**
	 * -1 when the first status entry is chosen or nothing is selected; otherwise it is the spinner
	 * position minus one.
	 */
	int status = -1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_meeting_schedule_list,
				container, false);

		// The user id and domain are read from the User singleton each time the view is created,
		// before any task runs.
		USER_ID = User.getInstance().ID;
		DOMAIN = User.getInstance().domain;
		// The adapter must exist before bodyProcess, which attaches it to the ListView.
		adapter = new MeetingScheduleAdapter(getActivity(), listMeetingSchedule);
		selected.setId("0");
		selected.setName("");
		
		bodyProcess(view);
		return view;
	}
	
	TextView labelList, labelSearch;
	private void bodyProcess(View rootView) {
		labelList = (TextView) rootView.findViewById(R.id.lblListMeeting);
		labelList.setText(getResources().getString(R.string.lblMeeting) + " > " + getResources().getString(R.string.lblMeetingSchedule));
		
		labelSearch = (TextView) rootView.findViewById(R.id.lblSearchMeeting);
		labelSearch.setText(getResources().getString(R.string.lblMeeting) + " > " + getResources().getString(R.string.lblSearchMeeting));
		
		statusArr = getResources().getStringArray(R.array.spnStatus);
		for(int i=0; i<statusArr.length; i++){
			lstStatus.add(statusArr[i]);
		}
		
		spnStatus = (Spinner) rootView.findViewById(R.id.spnStatus);
        // This local adapter shadows the field of the same name; the ListView below uses
        // this.adapter to reach the meeting adapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, lstStatus);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnStatus.setAdapter(adapter);
		spnStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, position 0 gives -1 and position 2 gives 1.
				if(position == 0){
					status = -1;
				}else{
					status = position - 1;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				status = -1;
			}
		});

		spnRoomMeeting = (Spinner) rootView.findViewById(R.id.spnRoomMeeting);
		MeetingRoom room = null;
		// Only the "all" entry is added here and no adapter is set, so the room spinner stays
		// empty until ROOMAsyncTask finishes.
		listRoom = new ArrayList<MeetingRoom>();
		room = new MeetingRoom();
		room.setId("0");
		room.setName("Tất cả");
		listRoom.add(room);

		// edit text attach file
		edtAttachFile = (EditText) rootView.findViewById(R.id.edtAttachFile);

		// edit text name meeting
		edtNameMeeting = (EditText) rootView.findViewById(R.id.edtNameMeeting);

		lvMeetingSchedule = (ListView) rootView.findViewById(R.id.listMeeting);
		lvMeetingSchedule.setAdapter(this.adapter);
		
		// edit text start date
		edtStartDate = (EditText)rootView.findViewById(R.id.edtStartDate);
		// TYPE_NULL stops the soft keyboard from editing the date fields.
		edtStartDate.setInputType(InputType.TYPE_NULL);
		// edit text end date
		edtEndDate = (EditText)rootView.findViewById(R.id.edtEndDate);
		edtEndDate.setInputType(InputType.TYPE_NULL);
		
		addListenerOnButton(rootView);
	}

	public void addListenerOnButton(View rootView) {
		// Search
		btnSearchMeeting = (Button) rootView.findViewById(R.id.btnSearch);
		btnSearchMeeting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The form state is copied into fields here because doInBackground runs off the
				// main thread and must not read views.
				MEETING_ROOM_ID = selected.getId();
				// A status of -1 is sent as the text "-1".
				STATUS_ID = status+"";
				
				TITLE = "";
				if (edtNameMeeting.getText() != null
						&& !edtNameMeeting.getText().toString().equals("")) {
					TITLE = edtNameMeeting.getText().toString();
				}
				
				FILE_NAME = "";
				if (edtAttachFile.getText() != null
						&& !edtAttachFile.getText().toString().equals("")) {
					FILE_NAME = edtAttachFile.getText().toString();
				}

				START_TIME = "";
				if (edtStartDate.getText() != null
						&& !edtStartDate.getText().toString().equals("")) {
					START_TIME = edtStartDate.getText().toString();
				}
				
				END_TIME = "";
				if (edtEndDate.getText() != null
						&& !edtEndDate.getText().toString().equals("")) {
					END_TIME = edtEndDate.getText().toString();
				}
				// Each click starts a new task; whichever task finishes last decides what the list
				// shows.
				new SEARCHAsyncTask().execute();
			}
		});

		// Reset
		btnResetMeeting = (Button) rootView.findViewById(R.id.btnReset);
		btnResetMeeting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edtAttachFile.setText("");
				edtNameMeeting.setText("");
				// Reset only clears the form and leaves the list as it is. Moving the spinners to
				// index 0 lets their listeners put status back to -1 and the room back to the
				// first entry.
				spnRoomMeeting.setSelection(0);
				spnStatus.setSelection(0);
				edtStartDate.setText("");
				edtEndDate.setText("");
			}
		});
	}

	@Override
	public void onResume() {
		// Both loads run on every resume, so coming back to this fragment replaces any search
		// results with the full meeting list.
		new JSONAsyncTask().execute();
		new ROOMAsyncTask().execute();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private class ROOMAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// Any failure returns an empty string. onPostExecute then fails to parse it and
				// keeps only the "all" entry.
				URL_ROOM = Constant.MEETING_ROOM.replace("{DOMAIN}", DOMAIN);
				return Util.httpGet(URL_ROOM);
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// New lists are assigned to the fields, and the spinner listener below reads listRoom
			// through the field, so it always sees the latest list.
			listRoom.clear();
			listRoomName.clear();
			try {
				listRoom = new ArrayList<MeetingRoom>();
				listRoomName = new ArrayList<String>();
				MeetingRoom room = new MeetingRoom();
				room.setId("0");
				room.setName("Tất cả");
				listRoom.add(room);
				listRoomName.add("Tất cả");

				// Each level of the response is read as a string and parsed again as JSON:
				// Sections, then LIST_PHONG_HOP, then Table.
				JSONObject jsonResponse = new JSONObject(result);
				String sections = jsonResponse.optString("Sections");
				jsonResponse = new JSONObject(sections);
				String list_phong_hop = jsonResponse.optString("LIST_PHONG_HOP");
				jsonResponse = new JSONObject(list_phong_hop);
				String list_phong_hop_mang = jsonResponse.optString("Table");
				// "Table" is an array of rooms, or a single object for one
				JSONArray jsonarray = list_phong_hop_mang.startsWith("{") ? new JSONArray().put(new JSONObject(list_phong_hop_mang)) : new JSONArray(list_phong_hop_mang);

				for (int i = 0; i < jsonarray.length(); i++) {
					jsonResponse = jsonarray.getJSONObject(i);
					room = new MeetingRoom();
					// The id and the name are added in the same step so the two lists stay aligned
					// by index.
					room.setId(jsonResponse.optString("MA_PHONG_HOP"));
					room.setName(jsonResponse.optString("TEN_PHONG_HOP"));
					listRoomName.add(jsonResponse.optString("TEN_PHONG_HOP"));
					listRoom.add(room);
				}
			} catch (Exception ex) {
			}

			// The spinner shows listRoomName, and the listener maps the chosen position back into
			// listRoom to update selected.
			SpinnerAdapter adapter = new SpinnerAdapter(
					MeetingSheduleListFragment.this.getActivity(),
					android.R.layout.simple_spinner_item, listRoomName);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnRoomMeeting.setAdapter(adapter);
			spnRoomMeeting
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							selected.setId(listRoom.get(position).getId());
							selected.setName(listRoom.get(position).getName());
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}
	}

	class JSONAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// The URL is filled from a template by replacing its {UID} and {DOMAIN}
				// placeholders.
				URL = Constant.LIST_MEETING.replace("{UID}", USER_ID).replace(
						"{DOMAIN}", DOMAIN);
				return Util.httpGet(URL);
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The adapter is cleared before parsing, so a failed response leaves an empty list
				// instead of stale rows. notifyDataSetChanged runs after the catch, so the view
				// updates in both cases.
				adapter.clear();
				JSONObject jsonResponse = new JSONObject(result);
				String sections = jsonResponse.optString("Sections");
				
				jsonResponse = new JSONObject(sections);
				String list_lich_hop = jsonResponse.optString("LIST_LICH_HOP");
				
				jsonResponse = new JSONObject(list_lich_hop);
				String list_lich_hop_mang = jsonResponse.optString("Table");
				
				// "Table" is an array for several meetings, a single object for one
				try {
					JSONArray jsonarray = new JSONArray(list_lich_hop_mang);
					
					for (int i = 0; i < jsonarray.length(); i++) {
						jsonResponse = jsonarray.getJSONObject(i);
						MeetingSchedule s = new MeetingSchedule();
						s.setId(jsonResponse.optInt("MA_CUOC_HOP"));
						s.setName(jsonResponse.optString("TEN_CUOC_HOP"));
						s.setDate(jsonResponse.optString("NGAY_BAT_DAU"));
						s.setStartTime(jsonResponse.optString("GIO_BAT_DAU"));
						s.setRoom(jsonResponse.optString("TEN_PHONG_HOP"));
						s.setStatusMeeting(jsonResponse.optInt("TT_CH"));
						// The flag is true only when HAVE_FILE reads exactly "true"; a JSON
						// boolean true also reads as "true" through optString.
						if(jsonResponse.optString("HAVE_FILE").compareTo("true") == 0) {
							s.setHaveFile(true);
						} else {
							s.setHaveFile(false);
						}
						s.setStatus(jsonResponse.optString("TRANG_THAI"));
						adapter.add(s);
					}
				} catch (Exception ee) {
					jsonResponse = new JSONObject(list_lich_hop_mang);
					MeetingSchedule s = new MeetingSchedule();
					s.setId(jsonResponse.optInt("MA_CUOC_HOP"));
					s.setName(jsonResponse.optString("TEN_CUOC_HOP"));
					s.setDate(jsonResponse.optString("NGAY_BAT_DAU"));
					s.setStartTime(jsonResponse.optString("GIO_BAT_DAU"));
					s.setRoom(jsonResponse.optString("TEN_PHONG_HOP"));
					s.setStatusMeeting(jsonResponse.optInt("TT_CH"));
					if(jsonResponse.optString("HAVE_FILE").compareTo("true") == 0) {
						s.setHaveFile(true);
					} else {
						s.setHaveFile(false);
					}
					s.setStatus(jsonResponse.optString("TRANG_THAI"));
					adapter.add(s);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}
	}

	class SEARCHAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The progress indicator shown here is dismissed at the end of onPostExecute.
			progress = vn.veldetra.util.Progress.show(getActivity());
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Only TITLE and FILE_NAME, which hold typed text, are URL-encoded as UTF-8; for
				// example "a b" becomes "a+b". The other values are inserted unchanged.
				URL = Constant.SEARCH_MEETING.replace("{USER_ID}", USER_ID).replace("{TITLE}", URLEncoder.encode(TITLE, "UTF-8"))
						.replace("{START_TIME}", START_TIME)
						.replace("{END_TIME}", END_TIME)
						.replace("{MEETING_ROOM_ID}", MEETING_ROOM_ID)
						.replace("{FILE_NAME}", URLEncoder.encode(FILE_NAME, "UTF-8"))
						.replace("{STATUS_ID}", STATUS_ID)
						.replace("{DOMAIN}", DOMAIN);
			    Log.i("meetingdev",URL);
				return Util.httpGet(URL);
			} catch (Exception e) {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				adapter.clear();
				JSONObject jsonResponse = new JSONObject(result);
				String sections = jsonResponse.optString("Sections");
				
				jsonResponse = new JSONObject(sections);
				String list_lich_hop = jsonResponse.optString("LIST_LICH_HOP");
				
				jsonResponse = new JSONObject(list_lich_hop);
				String list_lich_hop_mang = jsonResponse.optString("Table");
				
				// "Table" is an array for several meetings, a single object for one
				try {
					JSONArray jsonarray = new JSONArray(list_lich_hop_mang);
					
					for (int i = 0; i < jsonarray.length(); i++) {
						jsonResponse = jsonarray.getJSONObject(i);
						MeetingSchedule s = new MeetingSchedule();
						// Unlike JSONAsyncTask, search results do not set statusMeeting, so those
						// items keep whatever value MeetingSchedule starts with.
						s.setId(jsonResponse.optInt("MA_CUOC_HOP"));
						s.setName(jsonResponse.optString("TEN_CUOC_HOP"));
						s.setDate(jsonResponse.optString("NGAY_BAT_DAU"));
						s.setStartTime(jsonResponse.optString("GIO_BAT_DAU"));
						s.setRoom(jsonResponse.optString("TEN_PHONG_HOP"));
						if(jsonResponse.optString("HAVE_FILE").compareTo("true") == 0) {
							s.setHaveFile(true);
						} else {
							s.setHaveFile(false);
						}
						s.setStatus(jsonResponse.optString("TRANG_THAI"));
						adapter.add(s);
					}
				} catch (Exception ee) {
					// This is the single-object case, the same as in JSONAsyncTask.
					jsonResponse = new JSONObject(list_lich_hop_mang);
					MeetingSchedule s = new MeetingSchedule();
					s.setId(jsonResponse.optInt("MA_CUOC_HOP"));
					s.setName(jsonResponse.optString("TEN_CUOC_HOP"));
					s.setDate(jsonResponse.optString("NGAY_BAT_DAU"));
					s.setStartTime(jsonResponse.optString("GIO_BAT_DAU"));
					s.setRoom(jsonResponse.optString("TEN_PHONG_HOP"));
					if(jsonResponse.optString("HAVE_FILE").compareTo("true") == 0) {
						s.setHaveFile(true);
					} else {
						s.setHaveFile(false);
					}
					s.setStatus(jsonResponse.optString("TRANG_THAI"));
					adapter.add(s);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
			// Dismiss still runs when parsing failed, because the outer catch handles the
			// exception before this point.
			progress.dismiss();
		}
	}

	/**
	 * Draws both the closed spinner and its dropdown rows with simple_spinner_item at text size
	 * 14, reusing convertView when one is given. Because getDropDownView is overridden, the
	 * dropdown resource set on this adapter is not used for its rows. items is the same list
	 * passed to the super constructor.
	 */
	private class SpinnerAdapter extends ArrayAdapter<String> {
		ArrayList<String> items;
		Context context;
		
		public SpinnerAdapter(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			View currentView = convertView;
			LayoutInflater inflater;

			if (currentView == null) {
				inflater = LayoutInflater.from(context);
				currentView = inflater.inflate(
						android.R.layout.simple_spinner_item, parent, false);
			}
			TextView label = (TextView) currentView
					.findViewById(android.R.id.text1);
			// The label is taken from items at the same position that the room listener uses to
			// index listRoom.
			label.setText(items.get(position));
			label.setTextSize(14);

			return currentView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View currentView = convertView;
			LayoutInflater inflater;

			if (currentView == null) {
				inflater = LayoutInflater.from(context);
				currentView = inflater.inflate(
						android.R.layout.simple_spinner_item, parent, false);
			}
			TextView label = (TextView) currentView
					.findViewById(android.R.id.text1);
			// The closed spinner shows the chosen name from the same items list, so the two views
			// always agree.
			label.setText(items.get(position));
			label.setTextSize(14);

			return currentView;
		}
	}

}
