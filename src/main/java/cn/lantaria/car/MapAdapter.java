/*
 * Feeds a list view from one of three lists held by MapActivity, chosen by its cases field: 2 for
 * cars, 3 for bus entries, 4 for sale entries, and any other value for an empty list. getCount,
 * getItem, getItemId and getView all read that same field and list, so cases and the matching list
 * must be changed together before the view is refreshed. Each row shows an icon, a title and a
 * multi-line snippet. On car and sale rows the phone icon either opens PhoneActivity or builds
 * activity.udpMsg, calls activity.sendMsg and dials. Tapping a row passes this adapter and the
 * position to ItemClickListener.
 */
package cn.lantaria.car;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

//自定义Adapter 
class MapAdapter extends BaseAdapter {

	/**
	 * Every count and row reads the lists and the cases selector from here live, not from a copy
	 * kept in the adapter.
	 */
	final MapActivity activity;

	MapAdapter(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public long getItemId(int position) {
		long id;
		// Car rows use the car id and sale rows the sale id. Bus rows and any other case fall back
		// to the position.
		switch (activity.cases) {
		case 2:
			id = activity.f_allCar.get(position).getCarId();
			break;
		case 3:
			id = position;
			break;
		case 4:
			id = activity.f_allSale.get(position).getId();
			break;
		default:
			id = position;
			break;
		}
		return id;
	}

	@Override
	public Object getItem(int position) {
		Object item;
		switch (activity.cases) {
		case 2:
			item = activity.f_allCar.get(position);
			break;
		case 3:
			item = activity.f_allBus.get(position);
			break;
		case 4:
			item = activity.f_allSale.get(position);
			break;
		default:
			// Outside cases 2 to 4 getCount reports 0, so this placeholder is returned only if a
			// caller asks past the count.
			item = new Object();
			break;
		}
		return item;
	}

	@Override
	public int getCount() {
		int num;
		switch (activity.cases) {
		case 2:
			num = activity.f_allCar.size();
			break;
		case 3:
			num = activity.f_allBus.size();
			break;
		case 4:
			num = activity.f_allSale.size();
			break;
		default:
			num = 0;
			break;
		}
		return num;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and the passed convertView is replaced, so nothing
		// set on an earlier row carries over.
		convertView = LayoutInflater.from(activity.getApplicationContext())
				.inflate(R.layout.layout_listview_item, null);

		RelativeLayout fotter = (RelativeLayout) convertView
				.findViewById(R.id.footer);

		ImageView title_ico = (ImageView) convertView
				.findViewById(R.id.title_ico);
		ImageView phone_ico = (ImageView) convertView
				.findViewById(R.id.phone_ico);

		TextView titleUi = (TextView) convertView.findViewById(R.id.title);
		TextView snippetUi = (TextView) convertView.findViewById(R.id.snippet);
		TextView phoneUi = (TextView) convertView.findViewById(R.id.phone);
		switch (activity.cases) {
		case 2:
			// Load state 1 picks the green taxi icon and the first status text in the snippet. Any
			// other value picks the red icon and the second text.
			if (activity.f_allCar.get(position).getLoadState() == 1) {
				title_ico.setImageResource(R.drawable.taxi_green);
			} else {
				title_ico.setImageResource(R.drawable.taxi_red);
			}
			titleUi.setText(activity.f_allCar.get(position).getCarNum());
			snippetUi.setText("距离:"
					+ activity.f_allCar.get(position).getDistance() + "公里"
					+ "\n状态:"
					+ (activity.f_allCar.get(position).getLoadState() == 1 ? "空载"
							: "载客") + "\n接收时间:"
					+ activity.f_allCar.get(position).getReceiveTime()
					+ "\n车辆颜色:" + activity.f_allCar.get(position).getVhcColor()
					+ "\n厂牌号码:" + activity.f_allCar.get(position).getVhcBrand()
					+ "\n司机姓名:" + activity.f_allCar.get(position).getName());

			// An empty mobile hides the footer, but the icon listener below is still attached.
			if (activity.f_allCar.get(position).getMobile1().equals("")) {
				fotter.setVisibility(View.GONE);
			} else {
				fotter.setVisibility(View.VISIBLE);
				phoneUi.setText(activity.f_allCar.get(position).getMobile1());
			}
			phone_ico.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no stored number of the user, PhoneActivity is opened to collect one
					// and no message or call happens; the user has to tap again afterwards.
					if ("".equals(MapActivity.myPhoneNumber)) {
						Intent intent = new Intent(activity,
								PhoneActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.operate_show,
								0);
					} else {
						// For car id 12, number 555 and position 30.5, 114.3, this gives
						// #CALLTAXI,12,555,30.5,114.3,<MyAddress>,2071#. sendMsg runs before the
						// dial intent is started.
						activity.udpMsg = "#CALLTAXI,"
								+ activity.f_allCar.get(position).getCarId()
								+ "," + MapActivity.myPhoneNumber + ","
								+ activity.MylatLonPoint.getLatitude() + ","
								+ activity.MylatLonPoint.getLongitude() + ","
								+ activity.MyAddress + ",2071#";
						Log.v("udpMsg-3--", activity.udpMsg);
						activity.sendMsg();
						// The CALL action dials at once with no confirmation screen and needs the
						// CALL_PHONE permission.
						Intent phoneIntent = new Intent("android.intent.action.CALL",
								Uri.parse("tel:"
										+ activity.f_allCar.get(position)
												.getMobile1()));
						activity.startActivity(phoneIntent);
					}
				}
			});
			break;
		case 3:
			// Bus rows never show the phone footer, and their distance is labelled in metres
			// rather than the kilometres used for cars and sales.
			fotter.setVisibility(View.GONE);
			title_ico.setImageResource(R.drawable.bus_p_info);
			titleUi.setText(activity.f_allBus.get(position).getTitle());
			snippetUi.setText("距离:"
					+ activity.f_allBus.get(position).getDistance() + "米\n"
					+ activity.f_allBus.get(position).getSnippet());
			break;

		case 4:
			titleUi.setText(activity.f_allSale.get(position).getName());
			title_ico.setImageResource(R.drawable.cuxiao_info);
			snippetUi.setText("距离:"
					+ activity.f_allSale.get(position).getDistance()
					+ "公里\n发布时间:"
					+ activity.f_allSale.get(position).getCreateTime()
					+ "\n促销内容:" + activity.f_allSale.get(position).getRemark()
					+ "\n地址:" + activity.f_allSale.get(position).getPosinfo());
			// Unlike case 2, the phone listener is attached only when a phone number exists.
			if (activity.f_allSale.get(position).getPhone().equals("")) {
				fotter.setVisibility(View.GONE);
			} else {
				fotter.setVisibility(View.VISIBLE);
				phoneUi.setText(activity.f_allSale.get(position).getPhone());
				phone_ico.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("".equals(MapActivity.myPhoneNumber)) {
							Intent intent = new Intent(activity,
									PhoneActivity.class);
							activity.startActivity(intent);
							activity.overridePendingTransition(
									R.anim.operate_show, 0);
						} else {
							// Same field layout as the taxi message, but tagged CALLSALE and
							// carrying the sale id.
							activity.udpMsg = "#CALLSALE,"
									+ activity.f_allSale.get(position).getId()
									+ "," + MapActivity.myPhoneNumber + ","
									+ activity.MylatLonPoint.getLatitude() + ","
									+ activity.MylatLonPoint.getLongitude()
									+ "," + activity.MyAddress + ",2071#";
							Log.v("udpMsg-4--", activity.udpMsg);
							activity.sendMsg();
							Intent phoneIntent = new Intent("android.intent.action.CALL",
									Uri.parse("tel:"
											+ activity.f_allSale
													.get(position).getPhone()));
							activity.startActivity(phoneIntent);
						}
					}
				});
			}
			break;
		default:
			break;
		}

		// This is set after the switch, so every row in every case forwards taps with its
		// position.
		convertView.setOnClickListener(new ItemClickListener(this, position));
		return convertView;
	}

}
