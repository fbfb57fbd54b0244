/*
 * Shows home-page activity items in a RecyclerView through BaseRecyclerAdapter, which calls
 * createItemViewHolder to inflate adapter_homepage and bindItemView to fill it for each
 * HomePageBean. The view holder sizes the poster, title and icon once, when it is created. Binding
 * only sets content: the poster image, a price built from InvestAmount, the activity name and its
 * description. titleWidth is shared by every holder of one adapter and is measured only by the
 * first.
 */
package com.priberen.xintoumama.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberen.xintoumama.R;
import com.priberen.xintoumama.base.BaseRecyclerAdapter;
import com.priberen.xintoumama.bean.HomePageBean;
import com.priberen.xintoumama.util.GlideLoadUtils;
import com.priberen.xintoumama.util.TextUtil;
import com.priberen.xintoumama.util.ViewParamsSetUtil;

import java.util.List;

/**
 * 商品列表适配器
 * 
 */
public class HomePageAdapter extends BaseRecyclerAdapter<HomePageBean> {

	class HomePageViewHolder extends HeaderViewHolder {

		ImageView posterImage, iconImage;
		TextView titleView, contentView, priceView;

		public HomePageViewHolder(View itemView) {
			super(itemView);
			posterImage = (ImageView) itemView.findViewById(R.id.img_goods);
			ViewParamsSetUtil.setViewParams(posterImage, 330, 200, true, 750);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			// Zero means not yet measured, so the first holder's paint sets the width that later
			// holders reuse.
			if (titleWidth == 0) {
				// 按固定示例文字测量标题宽度，只测量一次
				titleWidth = (int) titleView.getPaint().measureText("活动名称活动名称…");
			}
			ViewParamsSetUtil.setViewHandW_lin(titleView, 0, titleWidth);
			contentView = (TextView) itemView.findViewById(R.id.tv_content);
			iconImage = (ImageView) itemView.findViewById(R.id.img);
			ViewParamsSetUtil.setViewParams(iconImage, 29, 32, true, 750);
			priceView = (TextView) itemView.findViewById(R.id.tv_price);
		}
	}
	/**
	 * Scratch fields overwritten on every bind, holding nothing between items.
	 */
	private String amountText;
	private String priceText;
	private int titleWidth;

	public HomePageAdapter(List<HomePageBean> list, Context context,
			boolean isVertical) {
		super(list, context, isVertical);
	}
	@Override
	public void bindItemView(RecyclerView.ViewHolder holder, int position, HomePageBean bean) {
		// Holders of any other type are left as they are.
		if (holder instanceof HomePageViewHolder) {
			HomePageViewHolder viewHolder = (HomePageViewHolder) holder;
			if (!TextUtil.isEmpty(bean.WXPoster)) {
				GlideLoadUtils.loadSignatureImage(bean.WXPoster,
						viewHolder.posterImage, 330, 200, 750);
			} else {
				// Clears an image that a recycled holder may still show from an earlier item.
				viewHolder.posterImage.setImageBitmap(null);
			}
			amountText = TextUtil.StringToCurrency(bean.InvestAmount+"");
			priceText = "¥"+amountText;
			// Two ranges are passed, each with its own factor: the "¥" sign at [0,1) with 0.778,
			// and the last three characters with 0.667. For example, a priceText of length 7 gives
			// the second range 4 to 7.
			viewHolder.priceView.setText(TextUtil.getTwoSizeString(priceText, 0, 1,0.778f,
					priceText.length()-3, priceText.length(),0.667f));
			viewHolder.titleView.setText(bean.ActivityName);
			viewHolder.contentView.setText(bean.ActityDesc);
		}
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.adapter_homepage, parent, false);
		return new HomePageViewHolder(view);
	}

}
