/*
 * Collects a merchant application (shop name, address, average price, contact, mobile with SMS
 * code, category, logo, license image and up to nine shop photos) and posts it to the apply
 * endpoint. When a SellerBean arrives in the "bean" extra, the form is prefilled from it and the
 * post carries its id as re_id. The logo and license are uploaded as soon as they come back from
 * UploadPhotoActivity, and isLogo decides which of the two fields receives the server path. Shop
 * photos are picked through PictureSelector into mImages. On submit they are uploaded one at a
 * time, their server paths are gathered in urls, and submit() runs after the last one. getcode()
 * requests the SMS code, and startTask() then blocks the code button for a 60-second countdown
 * through isGet.
 */
package com.eldero.youyu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.youyu.R;
import com.eldero.youyu.adapters.SendAdapter;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.SellerBean;
import com.eldero.youyu.beans.TypeData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.views.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerAActivity extends BaseActivity implements		View.OnClickListener
{
	/**
	 * Application being resubmitted, or null for a new one; when set, showBean prefills the form
	 * from it and submit adds re_id.
	 */
	private SellerBean bean;
	@ViewInject(R.id.main_statuTop)				View main_statuTop;
	@ViewInject(R.id.titlebar_text)				TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)				LinearLayout titlebar_left;

	@ViewInject(R.id.seller_logo)				ImageView seller_logo;
	@ViewInject(R.id.seller_zhizhao)			ImageView seller_zhizhao;
	@ViewInject(R.id.seller_code)				EditText seller_code;
	@ViewInject(R.id.seller_getcode)			TextView seller_getcode;
	@ViewInject(R.id.seller_type)				TextView seller_type;
	@ViewInject(R.id.seller_quan)				EditText seller_quan;
	@ViewInject(R.id.seller_tel)				EditText seller_tel;
	@ViewInject(R.id.sellera_address)			TextView sellera_address;
	@ViewInject(R.id.seller_moblie)				EditText seller_moblie;
	@ViewInject(R.id.seller_people)				EditText seller_people;
	@ViewInject(R.id.seller_card)				EditText seller_card;
	@ViewInject(R.id.seller_price)				EditText seller_price;
	@ViewInject(R.id.sellera_name)				EditText sellera_name;
	@ViewInject(R.id.sellera_submit)			TextView sellera_submit;
	@ViewInject(R.id.sellera_photos)			MyGridView sellera_photos;
	private List<LocalMedia> mImages;
	private SendAdapter mAdapter;

	/**
	 * Gates the code button: startTask clears it when the countdown starts and sets it again when
	 * the countdown ends, so onClick ignores taps in between.
	 */
	private boolean isGet = true;
	/**
	 * Set by onClick just before UploadPhotoActivity opens, because the logo and the license both
	 * come back with result code 3001. upload(String) reads it when the response arrives to choose
	 * logo or license.
	 */
	private boolean isLogo = true;

	/**
	 * Location fields are filled from the AddressActivity reply or from bean, and submit posts
	 * them as they are, without checking them.
	 */
	private String lat,lng,city,cityCode,adName,adCode;
	/**
	 * logo and license hold server paths returned by upload(String), and typeID comes from the
	 * category popup; submit refuses to post while any of the three is empty.
	 */
	private String address,addressDes,typeID,logo,license;
	/**
	 * Tile side in pixels, a quarter of the screen width minus 200. Example: a 1080-wide screen
	 * gives (1080-200)/4 = 220, so the logo view is 221x220.
	 */
	private int wwhh;

	/**
	 * photos backs MGridAdapter and ends with an "add" entry; urls collects server paths of shop
	 * photos in upload order and is cleared on each submit tap.
	 */
	private ArrayList<String> photos = new ArrayList<String>();
	private ArrayList<String> urls = new ArrayList<String>();
	private MGridAdapter adapter = new MGridAdapter();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellera);
		ViewUtils.inject(this);

		setStatuTop(main_statuTop);

		bean = (SellerBean) getIntent().getSerializableExtra("bean");

		WindowManager wm = this.getWindowManager();
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// Computed before initView because the logo, license and grid tiles take their size from
		// it.
		wwhh = (screenWidth -200)/4;

		initView();
	}

	private void initView()
	{
		titlebar_text.setText("申请商家");
		titlebar_left.setOnClickListener(this);

		seller_logo.setOnClickListener(this);
		seller_zhizhao.setOnClickListener(this);
		seller_type.setOnClickListener(this);
		sellera_address.setOnClickListener(this);
		seller_getcode.setOnClickListener(this);
		sellera_submit.setOnClickListener(this);
		mImages=new ArrayList<>();
		// Seeds the list with the add tile, so an empty grid still shows one cell to tap.
		initDefault(mImages);
		mAdapter = new SendAdapter(this, mImages,R.layout.item_base_image,1);
		mAdapter.setOnItemDeleteClickListener(new SendAdapter.ItemDeleteClickListener() {
			@Override
			public void ItemDeleteClickListener(View v, int position) {
				//删除图片
				mImages.remove(position);
				// The tile removed may have been the ninth picture, so initDefault is needed to
				// bring the add tile back.
				initDefault(mImages);
				mAdapter.notifyDataSetChanged();

			}
		});
		sellera_photos.setAdapter(mAdapter);
		sellera_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mImages including the add tile, and selectImage decides
				// from it whether to open the gallery or a preview.
				selectImage(position);
			}
		});

		// photos starts as a single "add" entry, the plus tile that MGridAdapter draws.
		photos.clear();
		photos.add("add");
		sellera_photos.setNumColumns(4);


		seller_logo.setLayoutParams(new LinearLayout.LayoutParams(wwhh+1, wwhh));
		Glide.with(this).load(R.mipmap.jiahaohui).into(seller_logo);

		seller_zhizhao.setLayoutParams(new LinearLayout.LayoutParams(wwhh+1, wwhh));
		Glide.with(this).load(R.mipmap.jiahaohui).into(seller_zhizhao);

		sellera_name.addTextChangedListener(new EmojiTextWatcher(sellera_name));
		seller_price.addTextChangedListener(new EmojiTextWatcher(seller_price));
		seller_quan.addTextChangedListener(new EmojiTextWatcher(seller_quan));
		seller_people.addTextChangedListener(new EmojiTextWatcher(seller_people));
		seller_tel.addTextChangedListener(new EmojiTextWatcher(seller_tel));
		seller_moblie.addTextChangedListener(new EmojiTextWatcher(seller_moblie));
		seller_code.addTextChangedListener(new EmojiTextWatcher(seller_code));

		// Runs last because it calls mAdapter.notifyDataSetChanged, and mAdapter only exists from
		// this point on.
		showBean();

	}

	private void showBean()
	{
		if (bean != null)
		{
			// Replaces the images with the server paths in bean.shop_pic; upload(ArrayList) later
			// spots these paths and posts them again without uploading.
			mImages.clear();
			if (bean.shop_pic != null && bean.shop_pic.size() > 0) {
				for (int i = 0; i < bean.shop_pic.size(); i++) {
					LocalMedia media=new LocalMedia();
					media.setPath(bean.shop_pic.get(i));
					mImages.add(media);


				}
			}
			initDefault(mImages);
			mAdapter.notifyDataSetChanged();

			Glide.with(this).load(HttpUrl.photo(bean.logo)).into(seller_logo);
			Glide.with(this).load(HttpUrl.photo(bean.license)).into(seller_zhizhao);

			seller_tel.setText(bean.tel);
			sellera_name.setText(bean.name);
			seller_price.setText(bean.avg);
			sellera_address.setText(bean.address);
			// Linear scan for the category whose id matches; if none matches, the type text stays
			// as the layout set it.
			for (int i = 0; i < MainActivity.types.size(); i++)
			{
				TypeData.TypeBean type = MainActivity.types.get(i);
				if (type.id.equals(bean.class_id))
				{
					seller_type.setText(type.name);
				}
			}
			seller_quan.setText(bean.circle);
			seller_people.setText(bean.contact);
			seller_moblie.setText(bean.mobile);

			lat = bean.lat;
			lng = bean.lng;
			city = bean.city;
			cityCode = bean.city_adcode;
			adName = bean.area;
			adCode = bean.adcode;
			address = bean.address;
			addressDes = bean.address_detail;

			typeID = bean.class_id;
			logo = bean.logo;
			license = bean.license;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		// Branches on resultCode, not requestCode: 1325 comes from SCPActivity, 1236 from the
		// address screen, 3001 from UploadPhotoActivity, and 188 is PictureSelector's own request
		// code checked with RESULT_OK.
		if (resultCode == 1325)
		{
			showLoading();
			photos.clear();
			// Rebuilds photos from the shared selection without duplicates, then puts the "add"
			// entry back at the end.
			for (int i = 0; i < SCPActivity.selectList.size(); i++)
			{
				if (!photos.contains(SCPActivity.selectList.get(i)))
					photos.add(SCPActivity.selectList.get(i));
			}
			photos.add("add");
			closeDialog();
			adapter.notifyDataSetChanged();
		} else if (resultCode == 1236){
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lng");
			city = data.getStringExtra("city");
			cityCode = data.getStringExtra("cityCode");
			adName = data.getStringExtra("adName");
			adCode = data.getStringExtra("adCode");
			address = data.getStringExtra("address");
			addressDes = data.getStringExtra("addressDes");
			// The coordinate and area fields above are overwritten even when address is empty;
			// only the visible text is kept in that case.
			if (!TextUtils.isEmpty(address)){
				sellera_address.setText(address);
			}
		}else if (resultCode == 3001){
			String filePath = data.getStringExtra("picturePath");
			CsUtil.e(filePath);
			if (TextUtils.isEmpty(filePath))
			{
				ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
			} else
			{
				upload(filePath);
			}
		}else if (requestCode == 188 && resultCode == RESULT_OK) {
			// The selection replaces mImages as a whole, because selectImage passed the current
			// pictures in as preselected media.
			List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
			mImages.clear();
			mImages.addAll(selectList);
			initDefault(mImages);
			mAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Strips the "000000" add tile, then appends one if fewer than nine entries remain. Example:
	 * three photos plus the tile become three after stripping, then four with the tile again; nine
	 * photos get no tile.
	 */
	private void initDefault(List<LocalMedia> mPicture){
		for (int i=0;i<mPicture.size();i++){
			if (mPicture.get(i).getPath().equals("000000")){
				mPicture.remove(i);
			}
		}
		if (mPicture.size() < 9) {
			LocalMedia media=new LocalMedia();
			media.setPath("000000");
			mPicture.add(media);
		}
	}

	private void selectImage(int position) {
		// Works on a copy without the add tile, so the gallery's preselection holds only real
		// pictures.
		ArrayList<LocalMedia> mImagesClone =new ArrayList<>();
		mImagesClone.addAll(mImages);
		for (int i=0;i<mImagesClone.size();i++){
			if (mImagesClone.get(i).getPath().equals("000000")){
				mImagesClone.remove(i);
			}
		}
		if (mImages.get(position).getPath().equals("000000")){
			// Same limit of nine as the cap in initDefault.
			int mNumber=9;
			int imageofVideo= PictureMimeType.ofImage();// 只选图片

			PictureSelector.create(this)
					.openGallery(imageofVideo)//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
					.compress(true)// 是否压缩
					.selectionMedia(mImagesClone)
					.maxSelectNum(mNumber)// 设置Media资源的选择个数
					.previewEggs(true)// 预览图片挂件是否增强
					.minimumCompressSize(100)// 大于100kb才压缩
					.videoMaxSecond(10)
					.recordVideoSecond(10)
					.forResult(188);
		}else {
			//预览图片
			PictureSelector.create(this)
					.themeStyle(R.style.picture_default_style)
					.openExternalPreview(position, mImages);
		}
	}

	/**
	 * Checks the fields in order and stops with a toast at the first empty one. It runs after all
	 * shop photos have been uploaded, so urls is complete here.
	 */
	private void submit()
	{
		String name = sellera_name.getText().toString();
		if (TextUtils.isEmpty(name))
		{
			ToastUtil.showToastN(CsUtil.getString(R.string.seller_hint)+CsUtil.getString(R.string.seller_name));
			return;
		}
		// This local copy of the address view's text shadows the address field, and it is the
		// value posted as "address".
		String address = sellera_address.getText().toString();
		if (TextUtils.isEmpty(address))
		{
			ToastUtil.showToastN(CsUtil.getString(R.string.seller_choose)+CsUtil.getString(R.string.seller_address));
			return;
		}
		String price = seller_price.getText().toString();
		if (TextUtils.isEmpty(price))
		{
			ToastUtil.showToastN(CsUtil.getString(R.string.seller_hint)+CsUtil.getString(R.string.seller_price));
			return;
		}
		String quan = seller_quan.getText().toString();
		String people = seller_people.getText().toString();
		if (TextUtils.isEmpty(people))
		{
			ToastUtil.showToastN(CsUtil.getString(R.string.seller_hint)+CsUtil.getString(R.string.seller_people));
			return;
		}
		String tel = seller_tel.getText().toString();
		String moblie = seller_moblie.getText().toString();
		if (TextUtils.isEmpty(moblie))
		{
			ToastUtil.showToastN(CsUtil.getString(R.string.seller_hint)+CsUtil.getString(R.string.seller_moblie));
			return;
		}
		String code = seller_code.getText().toString();
		if (TextUtils.isEmpty(code))
		{
			ToastUtil.showToastN(CsUtil.getString(R.string.code_input));
			return;
		}
		if (TextUtils.isEmpty(logo))
		{
			ToastUtil.showToastN(CsUtil.getString(R.string.seller_choose)+CsUtil.getString(R.string.seller_logo));
			return;
		}
		if (TextUtils.isEmpty(license))
		{
			ToastUtil.showToastN(CsUtil.getString(R.string.seller_choose)+CsUtil.getString(R.string.seller_zhizhao));
			return;
		}
		if (TextUtils.isEmpty(typeID))
		{
			ToastUtil.showToastN(CsUtil.getString(R.string.seller_choose)+CsUtil.getString(R.string.seller_type));
			return;
		}
		// The loading dialog is closed in both the error and the response callbacks.
		showLoading();

		// LinkedHashMap keeps the keys in insertion order. circle and tel are optional and are
		// left out when empty.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("logo", logo);
		map.put("license", license);
		map.put("lat", lat);
		map.put("lng", lng);
		map.put("city", city);
		map.put("city_adcode", cityCode);
		map.put("area", adName);
		map.put("adcode", adCode);
		map.put("address", address);
		map.put("address_detail", addressDes);
		map.put("name", name);
		map.put("avg", price);
		if (!TextUtils.isEmpty(quan)) map.put("circle", quan);
		map.put("contact", people);
		if (!TextUtils.isEmpty(tel)) map.put("tel", tel);
		map.put("mobile", moblie);
		map.put("class_id", typeID);
		map.put("verify", code);
		if (bean != null) map.put("re_id", bean.id);
		// One indexed key per uploaded photo, in urls order: shop_pic[0], shop_pic[1], and so on.
		for (int i = 0; i < urls.size(); i++){
			map.put("shop_pic["+i+"]",urls.get(i));
		}

		OkUtil.postAsyn("http://www.shopdirectory.example/api/user/apply", map,
				new OkUtil.ResultCallback<String>()
				{

					@Override
					public void onError(Request request, Exception e)
					{
						closeDialog();
						CsUtil.e(e.getMessage());
					}

					@Override
					public void onResponse(String response)
					{
						closeDialog();
						CsUtil.e(response);
						try
						{
							JSONObject json = new JSONObject(response);
							String msg = json.optString("msg");
							if (!TextUtils.isEmpty(msg))
							{
								ToastUtil.showToastN(msg);
							}
							// Any msg is toasted first; code 1 means the application was accepted
							// and the screen closes.
							if (json.optInt("code") == 1)
							{
								finish();
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
	}

	public void getcode()
	{
		String mobile = seller_moblie.getText().toString();
		// Only the trimmed text is checked for emptiness; the untrimmed value is what gets sent.
		if (TextUtils.isEmpty(mobile.trim()))
		{
			ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input));
			return;
		}

		showLoading();

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);

		OkUtil.postAsyn("http://www.shopdirectory.example/api/public/sendsms", params, new OkUtil.ResultCallback<String>()
		{

			@Override
			public void onError(Request request, Exception e)
			{
				closeDialog();
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			}

			@Override
			public void onResponse(String response)
			{
				closeDialog();
				CsUtil.e(response);
				try
				{
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					if (json.optInt("code") == 1)
					{
						if (!TextUtils.isEmpty(msg))
						{
							ToastUtil.showToastN(msg);
						}
						// The countdown starts only when the server reports code 1.
						startTask();
					} else
					{
						if (!TextUtils.isEmpty(msg))
						{
							ToastUtil.showToastN(msg);
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs a 60-tick countdown on a background thread and posts every view change to the UI
	 * thread. It shows "60S" down to "1S", one per second, and stops early if the activity is
	 * finishing. Afterwards it restores the label and color and sets isGet again.
	 */
	private void startTask()
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				CsUtil.runOnUIThread(new Runnable()
				{

					@Override
					public void run()
					{
						isGet = false;
						seller_getcode.setTextColor(CsUtil.getColor(R.color.main_grad));
					}
				});
				for (int i = 60; i > 0 && !isFinishing(); i--)
				{
					final int temp = i;
					CsUtil.runOnUIThread(new Runnable()
					{

						@Override
						public void run()
						{
							seller_getcode.setText(temp + "S");
						}
					});
					try
					{
						Thread.sleep(1000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				CsUtil.runOnUIThread(new Runnable()
				{

					@Override
					public void run()
					{
						isGet = true;
						seller_getcode.setText(CsUtil.getString(R.string.getCode));
						seller_getcode.setTextColor(CsUtil.getColor(R.color.main_logout));
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v)
	{
		// Any click first hides the soft keyboard, using the title view's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(),0);
		Intent intent;
		switch (v.getId())
		{
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.seller_getcode:
			if (isGet)
			{
				getcode();
			}
			break;
		case R.id.seller_logo:
			// The logo and the license open the same upload screen with the isBig and isZheng
			// flags swapped; isLogo records which image the reply belongs to.
			isLogo = true;
			intent = new Intent(this, UploadPhotoActivity.class);
			intent.putExtra("isBig", false);
			intent.putExtra("isZheng", true);
			startActivityForResult(intent, 3001);
			break;
		case R.id.seller_zhizhao:
			isLogo = false;
			intent = new Intent(this, UploadPhotoActivity.class);
			intent.putExtra("isBig", true);
			intent.putExtra("isZheng", false);
			startActivityForResult(intent, 3001);
			break;
		case R.id.seller_type:
			// temp has the same indices as MainActivity.types, so the tapped position maps
			// straight back to the category id.
			final ArrayList<String> temp = new ArrayList<String>();
			for (int i = 0; i < MainActivity.types.size(); i++)
			{
				temp.add(MainActivity.types.get(i).name);
			}
			View popup_view = View.inflate(this, R.layout.popup_down, null);
			ListView popup_list = (ListView) popup_view.findViewById(R.id.popup_down_list);
			popup_list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_list_text, R.id.item_text, temp));
			popup_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					seller_type.setText(temp.get(position));
					typeID = MainActivity.types.get(position).id;
					PopupUtil.closePopup();
				}
			});
			PopupUtil.showViewEvery(popup_view, seller_type, Gravity.BOTTOM, true);
			break;
		case R.id.sellera_address:
			intent = new Intent(this, AddressActivity.class);
			// The request code is 1234, but onActivityResult recognizes the address screen's reply
			// by its result code 1236.
			startActivityForResult(intent, 1234);
			break;
		case R.id.sellera_submit:
			// Uses the compressed path when PictureSelector compressed the image, otherwise the
			// original path; the add tile is skipped.
			final ArrayList<String> list = new ArrayList<>();
			if (mImages.size()>0){
				for (int i = 0; i < mImages.size(); i++)
				{
					if (!mImages.get(i).getPath().equals("000000")){
						if (mImages.get(i).isCompressed()){
							list.add(mImages.get(i).getCompressPath());
						}else {
							list.add(mImages.get(i).getPath());
						}
					}
				}
			}

			// 重新提交时不重复累加已上传的图片地址
			urls.clear();
			// mImages normally holds at least the add tile, so this branch is taken even without
			// photos; an empty list then goes straight to submit in upload(ArrayList).
			if (mImages.size()>0) {
				upload(list);
			}else {
				submit();
			}
			break;

		default:
			break;
		}
	}



	/**
	 * Uploads one logo or license file as multipart field "file" and returns at once; the response
	 * stores the returned path and shows the image. A file that cannot be opened ends up in the
	 * IOException branch with a toast.
	 */
	public void upload(String filePath)
	{
		showLoading();

		Map<String, String> params = new HashMap<String, String>();


		try
		{
			OkUtil.postAsyn("http://www.shopdirectory.example/api/public/upload", new OkUtil.ResultCallback<String>()
			{

				@Override
				public void onError(Request request, Exception e)
				{
					closeDialog();
					CsUtil.e("上传图片" + e.getMessage());
					ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				}

				@Override
				public void onResponse(String response)
				{
					closeDialog();
					CsUtil.e("上传图片" + response);
					// Skips view and field updates when the activity was destroyed before the
					// response arrived.
					if (isDestroyed()) return;
					if (!TextUtils.isEmpty(response))
					{
						try
						{
							JSONObject json = new JSONObject(response);
							String msg = json.optString("msg");
							String data = json.optString("data");
							if (json.optInt("code") == 1)
							{
								if (!TextUtils.isEmpty(msg)){
									ToastUtil.showToastN(msg);
								}
								// isLogo is read when the response arrives, so it reflects the
								// last image tapped.
								if (isLogo)
								{
									logo = data;
									Glide.with(SellerAActivity.this).load("http://www.shopdirectory.example/" + data).into(seller_logo);
								} else
								{
									license = data;
									Glide.with(SellerAActivity.this).load("http://www.shopdirectory.example/" + data).into(seller_zhizhao);
								}
							} else
							{
								PopupUtil.closePopup();
								ToastUtil.showToastN(msg);
							}
						} catch (JSONException e)
						{
							PopupUtil.closePopup();
							ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
						}
					}
				}
			}, new File(filePath), "file",params);
		} catch (IOException e)
		{
			closeDialog();
			ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
		}
	}


	/**
	 * Uploads the head of the list; on success it appends the returned path to urls, drops the
	 * head and calls itself, and an empty list ends in submit. Example: with files A and B, A
	 * gives urls [a], then B gives [a, b], then submit posts shop_pic[0]=a and shop_pic[1]=b.
	 */
	public void upload(final ArrayList<String> list)
	{
		showLoading();
		if (list.size()>0) {
			String filePath=list.get(0);
			// 重新提交时已在服务器上的图片原样提交
			if (bean != null && bean.shop_pic != null && bean.shop_pic.contains(filePath)) {
				// Skips the network but still removes the head and recurses, so these paths keep
				// their place in urls.
				urls.add(filePath);
				list.remove(0);
				upload(list);
				return;
			}
			String accessToken = SharedpUtil.getString(KeyBean.token, "");
			Map<String, String> params = new HashMap<String, String>();
			try {
				OkUtil.postAsyn("http://www.shopdirectory.example/api/public/upload", new OkUtil.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						closeDialog();
						CsUtil.e("上传图片" + e.getMessage());
						ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
					}

					@Override
					public void onResponse(String response) {

						// The success path leaves the loading dialog open across the recursion;
						// the callbacks of submit close it at the end.
						CsUtil.e("上传图片" + response);
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject json = new JSONObject(response);
								String msg = json.optString("msg");
								String data = json.optString("data");
								if (json.optInt("code") == 1) {
									if (!TextUtils.isEmpty(data)){
										urls.add(data);
										list.remove(0);
										upload(list);
									}
								} else {
									// On failure the recursion stops, and the photos already
									// uploaded stay in urls until the next submit tap clears it.
									closeDialog();
									PopupUtil.closePopup();
									ToastUtil.showToastN(msg);
								}
							} catch (JSONException e) {
								closeDialog();
								PopupUtil.closePopup();
								ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
							}
						}
					}
				}, new File(filePath), "file", params);
			} catch (IOException e) {
				closeDialog();
				ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
			}
		}else {
			submit();
		}
	}

	public class MGridAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return photos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new view is inflated on every call and convertView is never reused, so the delete
			// listener always binds to the current position.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marketd_photo, parent, false);

			ImageView image = (ImageView) view.findViewById(R.id.item_marketd_image);
			ImageView video = (ImageView) view.findViewById(R.id.item_marketd_video);
			ImageView delete = (ImageView) view.findViewById(R.id.item_marketd_delete);

			image.setLayoutParams(new FrameLayout.LayoutParams(wwhh+1, wwhh));

			String path = photos.get(position);
			if (path.endsWith(".mp4"))
			{
				video.setVisibility(View.VISIBLE);
			} else
			{
				video.setVisibility(View.GONE);
			}
			if ("add".equals(path))
			{
				Glide.with(SellerAActivity.this).load(R.mipmap.jiahaohui).into(image);
			} else
			{
				if (path.contains("http://")){
					Glide.with(SellerAActivity.this).load(HttpUrl.photo(path)).into(image);
				}else {
					Glide.with(SellerAActivity.this).load(new File(path)).into(image);
				}
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Removes the path from SCPActivity's shared selection as well as from
						// photos, so the two lists stay in step, and puts "add" back if the list
						// has emptied.
						SCPActivity.selectList.remove(photos.get(position));
						photos.remove(position);
						if (photos.size() == 0) photos.add("add");
						adapter.notifyDataSetChanged();
					}
				});
			}
			// Hides the image of the tile whose index equals SCPActivity.MAX.
			if (position == SCPActivity.MAX)
			{
				image.setVisibility(View.GONE);
			}
			return view;
		}

	}
}
