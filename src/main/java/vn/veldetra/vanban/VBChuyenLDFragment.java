/*
 * Lets the user forward an incoming document to one leader together with an opinion text.
 * onCreateView binds a spinner to listPerson through adapterPerson, then starts a LoadJsonTask
 * whose callback, loadDanhSachLanhDao, refills that list from the server reply. The button reads
 * the selected Person, fills the send URL template and runs ChuyenAsyncTask. That task fetches the
 * reply off the main thread and, when its "Sections" value is OK, shows a toast and pops back to
 * VBDenFragment. The adapter must exist before the load starts, because the callback calls
 * notifyDataSetChanged on it.
 */
package vn.veldetra.vanban;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.bean.Person;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Util;

public class VBChuyenLDFragment extends BaseFragment
{
	final String TAG = getClass().getSimpleName();
	ArrayAdapter adapterPerson;
	List<Person> listPerson = new ArrayList<Person>();
	User user = User.getInstance();
	VanBan vanBan;

	/**
	 * Reads the rows under LIST_LANH_DAO_KHAC.Table into listPerson. A missing key throws and is
	 * only logged, leaving the list as it was. A Table that is neither object nor array leaves
	 * jonArray empty, so the list is cleared and the spinner shows nothing.
	 */
	LoadCallBack loadDanhSachLanhDao = new LoadCallBack()
	{
		@Override
		public void success(JSONObject json)
		{
			try
			{
                // "Table" is either a single object or an array of rows
                Object o = json.getJSONObject("LIST_LANH_DAO_KHAC").get("Table");
                JSONArray jonArray = new JSONArray();
                if (o instanceof  JSONArray)
                    jonArray = (JSONArray)o;
                else
                if (o instanceof JSONObject)
                    jonArray.put(o);

				int count = jonArray.length();
				listPerson.clear();

				for (int i = 0; i < count; i++)
				{
					JSONObject item = jonArray.getJSONObject(i);

					Person pers = new Person();
					pers.ID = item.optString("MA_CAN_BO");
					pers.name = item.optString("HO_TEN");
					// listPerson is refilled, so a view built again lists each leader once. The
					// spinner adapter shares this list, so notifyDataSetChanged below shows the rows.
					listPerson.add(pers);
				}

				adapterPerson.notifyDataSetChanged();

			}
			catch (Exception ex)
			{
				// A row that fails midway leaves the rows read before it in listPerson, since the
				// clear already ran, and the adapter is not notified.
				Log.e(TAG, ex.toString());
			}
		}
	};

	/**
	 * vanBan is only assigned here. Its code also goes into the arguments, which the click handler
	 * reads for {MA_CV}, so a fragment the system recreates still has it.
	 */
	public static VBChuyenLDFragment newInstance(VanBan vanBan)
	{
		VBChuyenLDFragment f = new VBChuyenLDFragment();
		f.vanBan = vanBan;
		Bundle args = new Bundle();
		args.putString("maCV", vanBan.maCongVan);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_vb_den_chuyen_ld, container, false);
		final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);

		//Spinner person
		adapterPerson = new ArrayAdapter(getActivity(), R.layout.spinner_item, listPerson);
		adapterPerson.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterPerson);

		final EditText yKienEdit = (EditText) view.findViewById(R.id.ykien_id);


		Button button = (Button) view.findViewById(R.id.button1);

		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Person chosenPerson = (Person) spinner.getSelectedItem();
				// Null while the list is still empty, for example before the load returns or when
				// the server sent no rows.
				if (chosenPerson == null)
				{
					Util.showMessage(getActivity(), R.string.msg_chua_chon_lanh_dao);
					return;
				}

				String yKien = yKienEdit.getText().toString().trim();
				try
				{
					// Encoding keeps spaces and ampersands from breaking the query, e.g. "a b&c"
					// becomes "a+b%26c"; if encoding throws, the trimmed text is used as typed.
					yKien = URLEncoder.encode(yKien, "UTF-8");
				}
				catch (Exception e)
				{
				}

				// Only the opinion is encoded; the domain, document code and receiver ID replace
				// their placeholders as they are.
				String url = Constant.VB_DEN_CHUYEN_LANH_DAO
						.replace("{DOMAIN}", user.domain)
						.replace("{MA_CV}", getArguments().getString("maCV"))
						.replace("{MA_NGUOI_NHAN}", chosenPerson.ID)
						.replace("{Y_KIEN}", yKien);
				new ChuyenAsyncTask().execute(url);
			}
		});

		LoadJsonTask loadTask = new LoadJsonTask(getActivity(), loadDanhSachLanhDao);
		String urlDs = Constant.VB_DEN_DANH_SACH_LANH_DAO.replace("{DOMAIN}", user.domain).replace("{MA_DV}", user.maDonVi)
				.replace("{MA_DV_CHU_QUAN}", user.maDonViChuQuan).replace("{MA_LOAI_DV}", user.maLoaiDonVi);
		loadTask.execute(urlDs);

		return view;
	}

	/**
	 * Sends the forward request: doInBackground does the blocking GET off the main thread, and
	 * onPostExecute reads the reply back on the main thread.
	 */
	private class ChuyenAsyncTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... urls)
		{
			String json = Util.httpGet(urls[0]);
			Log.i(TAG, json);
			return json;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				// A null or non-JSON reply, or one without "Sections", throws here and is only
				// logged, so the user sees no toast.
				JSONObject js = new JSONObject(result);
				if (js.getString("Sections").equalsIgnoreCase("OK"))
				{
					Toast toast = Toast.makeText(getActivity().getBaseContext(),
							getActivity().getApplicationContext().getResources().getString(R.string.send_success), Toast.LENGTH_SHORT);
					toast.show();
					MainActivity.popToFragment(VBDenFragment.class);
				}
				else
				{
					Toast toast = Toast.makeText(getActivity().getBaseContext(),
							getActivity().getApplicationContext().getResources().getString(R.string.send_error), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			catch (Exception ex)
			{
				Log.e(TAG, ex.toString());
			}
		}

	}
}
