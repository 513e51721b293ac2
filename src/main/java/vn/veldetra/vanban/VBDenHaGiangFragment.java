/*
 * Shows a list of Person rows, each with two check boxes, and sends the checked choices for
 * approval. newInstance keeps the caller's list and base URL in fields. OptionAdapter draws the
 * list and writes each box click straight into the xuLyChinh and noiLuuBanChinh flags of that
 * Person. The button joins the flagged IDs into two query parameters and runs a LoadTask. Its
 * callback, duyet, reads "Sections" and on OK shows a toast and pops back to VBDenFragment.
 */
package vn.veldetra.vanban;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.veldetra.bean.Person;
import vn.veldetra.common.LoadTask;
import vn.veldetra.common.SuccessCallBack;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Util;

public class VBDenHaGiangFragment extends BaseFragment
{

	public static VBDenHaGiangFragment newInstance(List list, String url)
	{
		VBDenHaGiangFragment fragment = new VBDenHaGiangFragment();
		// The list is kept by reference, so box clicks change the caller's Person objects; every
		// element must be a Person, as the casts below assume.
		fragment.listPerson = list;
		fragment.url = url;
		return fragment;
	}

	final String TAG = getClass().getSimpleName();
	List listPerson = new ArrayList();
	public String url;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_hagiang, container, false);
		OptionAdapter optionAdapter = new OptionAdapter(getActivity(), listPerson);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(optionAdapter);

		view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String param1 = "";
				String param2 = "";

				// semicolon-separated IDs of the checked persons
				for (Object p : listPerson)
				{
					Person person = (Person) p;
					if (person.xuLyChinh)
						param1 += (param1.length() == 0 ? person.ID : ";" + person.ID);
					if (person.noiLuuBanChinh)
						param2 += (param2.length() == 0 ? person.ID : ";" + person.ID);
				}
				// url must already hold a query, since only "&" is appended. With the example
				// above and a url ending in "?id=5", the link ends
				// "?id=5&xu_ly_chinh=1;2&noi_luu_ban_chinh=2". IDs are not encoded, and with
				// nothing checked both values are empty.
				String link = url + "&xu_ly_chinh=" + param1 + "&noi_luu_ban_chinh=" + param2;
				LoadTask task = new LoadTask(getActivity(), duyet);
				task.execute(link);

			}
		});

		return view;
	}

	SuccessCallBack duyet = new SuccessCallBack()
	{

		@Override
		public void success(String json)
		{
			try
			{
				JSONObject object = new JSONObject(json);
				String result = object.getString("Sections");
				if ("OK".equalsIgnoreCase(result))
				{
					Toast.makeText(getActivity(), R.string.approve_success, Toast.LENGTH_SHORT).show();
					MainActivity.popToFragment(VBDenFragment.class);
				}
				else
				{
					Util.showMessage(getActivity(), R.string.approve_error);
				}
			}
			catch (Exception e)
			{
				// A reply that is not JSON or has no "Sections" ends here with a general error
				// message.
				Log.e(TAG, e.toString());
				Util.showMessage(getActivity(), R.string.error);
			}
		}
	};

	class OptionAdapter extends ArrayAdapter
	{

		public OptionAdapter(Context context, List objects)
		{
			// Resource 0 is passed because getView below inflates its own row.
			super(context, 0, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// A row is inflated only when none is recycled, and its views are cached in a
			// ViewHolder tag for later binds.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_option, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.item_text);
				viewHolder.checkBox1 = (CheckBox) convertView.findViewById(R.id.item_checkbox1);
				viewHolder.checkBox2 = (CheckBox) convertView.findViewById(R.id.item_checkbox2);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Person item = (Person) getItem(position);
			viewHolder.textView.setText(item.name);
			// Each bind sets the boxes from the current Person and replaces both listeners, so a
			// recycled row writes to its new item. setChecked fires no click, so it does not write
			// back.
			viewHolder.checkBox1.setChecked(item.xuLyChinh);
			viewHolder.checkBox1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CheckBox checkBox = (CheckBox) v;
					item.xuLyChinh = checkBox.isChecked();
				}
			});
			viewHolder.checkBox2.setChecked(item.noiLuuBanChinh);
			viewHolder.checkBox2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CheckBox checkBox = (CheckBox) v;
					item.noiLuuBanChinh = checkBox.isChecked();
				}
			});

			return convertView;
		}

		class ViewHolder
		{
			TextView textView;
			CheckBox checkBox1;
			CheckBox checkBox2;
		}
	}
}
