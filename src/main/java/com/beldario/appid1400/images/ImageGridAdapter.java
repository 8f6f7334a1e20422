/*
 * Backs a grid of square thumbnails from four parallel arrays, where url, author, name and license
 * share an index. Picasso loads each url into a recycled SquareImageView. A tap opens
 * MapGalleryActivity with all four arrays and the tapped position.
 */
package com.beldario.appid1400.images;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1400.R;
import com.beldario.appid1400.map_module.MapGalleryActivity;

final class ImageGridAdapter extends BaseAdapter {
	final Context context;

	String[] urls = null;
	String[] authors = null;
	String[] names;
	String[] licenses;
	
	public  ImageGridAdapter(Context context, String[] urls, String[] authors, String[] names, String[] licenses) {
		this.context = context;
		this.urls = urls;
		this.authors = authors;
		this.names = names;
		this.licenses = licenses;
	}

	public String getUrl(int position) {
		return urls[position];
	}

	@Override
	public int getCount() {
		// urls must not be null. The other arrays are never indexed here, only passed on.
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return getUrl(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The framework hands back only views this method returned earlier, so the cast holds.
		SquareImageView imageView = (SquareImageView) convertView;
		if (imageView == null) {
			imageView = new SquareImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		// Get the image URL for the current position.
		String url = getUrl(position);

		// Trigger the download of the URL asynchronously into the image view.
		Picasso.with(context)
		.load(url)
		.fit()
		.placeholder(R.drawable.ic_noimage_small)
		.error(R.drawable.ic_noimage_small)
		.centerCrop()
		.into(imageView);
		
		// A new listener is set on each bind, so a recycled view opens the gallery at its current
		// position rather than the one it was first made for.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(urls != null && urls.length > 0) {
					Intent i = new Intent(context, MapGalleryActivity.class);
					i.putExtra("pics_urls", urls);
					i.putExtra("pics_authors", authors);
					i.putExtra("pics_names", names);
					i.putExtra("pics_licenses", licenses);
					i.putExtra("pic_position", position);
					context.startActivity(i);
				}
				
			}
		});

		return imageView;
	}
}
