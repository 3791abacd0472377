/*
 * Renders the home page banner row: a BGABanner carousel of images plus two fixed image shortcuts,
 * all of which open PhysicalExaminationAcy. The host list picks this delegate for Banner items.
 * onCreateViewHolder inflates the row and keeps its root in view, and setData later pushes the
 * stored list straight into the carousel found in that view. onBindViewHolder installs the
 * page adapter and click handlers and pushes the stored list into the carousel, so a row that is
 * inflated or re-created later still shows the stored data.
 */
package com.health.wxapp.home.delegate;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.health.wxapp.home.R;
import com.health.wxapp.home.aty.PhysicalExaminationAcy;
import com.health.wxapp.home.bean.Banner;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.IData;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.widget.RoundedCornersTransformation;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description banner
 */
public class BannerDelegate extends AdapterDelegate<IData> {

    /**
     * The constructor seeds one empty Banner, so even the first push with no real data yields one
     * page showing the placeholder image.
     */
    private List<Banner> list = new ArrayList<>();
    /**
     * Root of the most recently inflated row; setData uses it to reach the carousel again.
     */
    private View view;
    private Context context;

    public BannerDelegate(Context activity) {
        this.context = activity;
        list.add(new Banner());
    }

    @Override
    protected boolean isForViewType(@NonNull List<IData> items, int position) {
        return items.get(position) instanceof Banner;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wxhome_item_banner, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<IData> items, int position, @NonNull final RecyclerView.ViewHolder holder, @NonNull List<Object> payLoads) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.banner_guide.setAdapter(new BGABanner.Adapter<ImageView, Banner>() {
            // Called for each carousel page. The image is center-cropped first, then each corner
            // is rounded with radius 20 and margin 0 by four single-corner transformations.
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, final Banner model, int position) {
                //圆角效果
                RoundedCornersTransformation transformation = new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.TOP_LEFT);
                RoundedCornersTransformation transformation1 = new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.TOP_RIGHT);
                RoundedCornersTransformation transformation2 = new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.BOTTOM_LEFT);
                RoundedCornersTransformation transformation3 = new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.BOTTOM_RIGHT);
                MultiTransformation multi = new MultiTransformation(new CenterCrop(), transformation, transformation1, transformation2, transformation3);
                RequestOptions options = new RequestOptions();
                // The same mipmap serves as both the loading placeholder and the error image, so a
                // failed URL looks like an unloaded one.
                options = RequestOptions.bitmapTransform(multi).placeholder(R.mipmap.ic_banner_zc_round).error(R.mipmap.ic_banner_zc_round);
                Glide.with(context).load(AppUtils.loadUrl(model.getImageUrl())).apply(options).into(itemView);

                // 点击事件
                itemView.setOnClickListener(v -> {
                    // Pages with an empty or null bannerUrl ignore taps; otherwise the URL goes to
                    // the activity under the "Url" extra.
                    if (!TextUtils.isEmpty(model.getBannerUrl())) {
                        Intent intent = new Intent(context, PhysicalExaminationAcy.class);
                        intent.putExtra("Url", model.getBannerUrl());
                        context.startActivity(intent);
                    }
                });
            }
        });
        viewHolder.banner_guide.setData(list, null);

        // 跳转检验检查项目
        viewHolder.riv_ycye.setOnClickListener(v -> {
            // The shortcut images pass a "key" extra instead of "Url": "url_yj" here and "url_tj"
            // for the second shortcut.
            Intent intent = new Intent(context, PhysicalExaminationAcy.class);
            intent.putExtra("key", "url_yj");
            context.startActivity(intent);
        });

        viewHolder.riv_jktj.setOnClickListener(v -> {
            Intent intent = new Intent(context, PhysicalExaminationAcy.class);
            intent.putExtra("key", "url_tj");
            context.startActivity(intent);
        });
    }

    /**
     * 设置数据
     */
    public void setData(List<Banner> beans) {
        // Non-empty input replaces the list. Null or empty input resets the list to one default
        // Banner.
        if (beans != null && beans.size() > 0) {
            list.clear();
            list.addAll(beans);
        } else {
            list.clear();
            list.add(new Banner());
        }
        // Wrapping the saved root in a new ViewHolder is only a way to look up banner_guide again.
        // When no row has been inflated yet, the data is stored and shown when the row is bound.
        if (view != null) {
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.banner_guide.setData(list, null);
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private BGABanner banner_guide;
        private RoundedImageView riv_ycye;
        private RoundedImageView riv_jktj;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            banner_guide = itemView.findViewById(R.id.banner_guide);
            riv_ycye = itemView.findViewById(R.id.riv_ycye);
            riv_jktj = itemView.findViewById(R.id.riv_jktj);
        }
    }

}
