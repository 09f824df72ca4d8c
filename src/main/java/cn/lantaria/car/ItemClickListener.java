package cn.lantaria.car;

import android.view.View;

import cn.lantaria.util.DataUtil;

/**
 * 查询列表行的点击: closes the search panel and the menu, then opens the row's marker.
 */
class ItemClickListener implements View.OnClickListener {

	private final MapAdapter adapter;

	private final int position;

	ItemClickListener(MapAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		MapActivity activity = adapter.activity;
		activity.serachMore.setVisibility(View.GONE);
		activity.operateMore.setVisibility(View.GONE);
		activity.more.setChecked(false);

		// refreshOverlay compares the taxi and sale ids as numbers and the bus stop by its title.
		DataUtil.what_marker_info = activity.cases;
		switch (activity.cases) {
		case 2:
			DataUtil.InfoIdOrName = activity.f_allCar.get(position).getCarId() + "";
			break;
		case 3:
			DataUtil.InfoIdOrName = activity.f_allBus.get(position).getTitle();
			break;
		case 4:
			DataUtil.InfoIdOrName = activity.f_allSale.get(position).getId() + "";
			break;
		default:
			break;
		}
		activity.refreshOverlay();
	}
}
