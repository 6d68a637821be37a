/*
 * Shows a grid of brands loaded from a web service, filtered by a category name (nodeName) and an
 * area group (area). The user can narrow these through list dialogs or search the loaded brands by
 * name. loadData starts three background loads at once: brands through BrandListTask, areas
 * through AreaListTask, and the full category tree through a thread that posts to moreHandler;
 * choosing a category also calls getSubCate, whose thread posts to mHandler. Each dialog choice
 * updates nodeName or area and calls reLoad, which shows the loading panel and reruns all three
 * loads. Each picker list gets a trailing "all" entry, and the dialogs treat its last index as
 * clearing that filter.
 */
package com.miritor.aijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miritor.aijia.app.MyApplication;
import com.miritor.aijia.app.MyApplication.Settings;
import com.miritor.aijia.base.BaseActivity;
import com.miritor.aijia.util.KeyWordFilter;
import com.miritor.wirelesscity.entity.Area;
import com.miritor.wirelesscity.entity.Brand;
import com.miritor.wirelesscity.entity.Node;
import com.miritor.wirelesscity.entity.TopNode;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase.StateEnum;
import com.miritor.wirelesscity.util.ImageLoadUtils;
import com.miritor.wirelesscity.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrandListActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	GridView gridView;
	private BrandListAdapter adapter;
	private List<Node> nodes;// 分类list
	private List<Area> areas;// 商圈list
	private List<Brand> brandList;// 商家list
	private List<Brand> searchList;// 查询商家list
	private List<Node> subNodes;// 子类list
	/**
	 * These name arrays match their lists index for index, including the appended last "all"
	 * entry, so a dialog's index can be used on both.
	 */
	private String[] subCate;// 子类名称
	private String[] categories;// 分类名称
	private String[] areasName;// 商圈名称
	/**
	 * Category name sent with every brand query; starts as the screen title, changes with category
	 * and sub-category picks, and is passed on to the details screen.
	 */
	private String nodeName;// 显示分类
	private String key;
	private String superNode, title;
	/**
	 * An empty string means no area filter; choosing the trailing "all" area sets it back to
	 * empty.
	 */
	private String area = "";// 商圈
	private boolean isLiangHao = false;// 是否是靓号
	Button groupBtn, areaBtn, subBtn;
	EditText searchText;
	/**
	 * Built with the no-argument Handler constructor while the activity is constructed on the main
	 * thread, so handleMessage runs on the UI thread even though getNodes posts from a worker
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler moreHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			cancelDialog();
			@SuppressWarnings("unchecked")
			WebListResult<Node> result = (WebListResult<Node>) msg.obj;
			if (result.getCode() == StateEnum.OK) {
				List<Node> n = result.getData();
				if (n == null || n.size() == 0) {
					showToast("分类加载失败");
					return;
				}
				// Builds a two-level tree: each node with an empty parent ID becomes a TopNode
				// holding every node whose parent ID equals its ID, so nodes nested deeper than
				// one level end up in no list.
				List<TopNode> list = new ArrayList<>();
				for(Node node:n){
					if(TextUtils.isEmpty(node.getParentID())){
						TopNode tc = new TopNode();
						tc.setId(node.getID());
						tc.setNodeName(node.getNodeName());
						for(Node n1:n){
							if(tc.getId().equals(n1.getParentID())){
								tc.addChild(n1);
							}
						}
						list.add(tc);
					}
				}
				// Only the top node whose name equals the screen title supplies the categories; if
				// none matches, categories keeps its earlier value, which stays null on a first
				// load and makes the category button show its failure toast.
				Iterator<TopNode> iterator = list.iterator();
				while(iterator.hasNext()){
					TopNode top = iterator.next();
					if(TextUtils.equals(title, top.getNodeName())){
						nodes = top.getChildrenNode();
						Node category = new Node();
						category.setNodeName(getString(R.string.details_all));
						// The appended node has no ID and stands for "all"; for children A and B,
						// categories becomes [A, B, all], and picking index 2 resets nodeName to
						// title.
						nodes.add(category);
						categories = new String[nodes.size()];
						int size = nodes.size();
						for (int i = 0; i < size; i++) {
							categories[i] = nodes.get(i).getNodeName();
						}
						break;
					}
				}
			}

		}

	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			cancelDialog();
			if (msg.obj == null) {
				return;
			}
			@SuppressWarnings("unchecked")
			WebListResult<Node> result = (WebListResult<Node>) msg.obj;
			// Hiding the button first means it only reappears when a non-empty sub-category list
			// arrives, and stays hidden on a failed or empty result.
			findViewById(R.id.details_subNode).setVisibility(View.GONE);
			if (result.getCode() == StateEnum.OK) {
				subNodes = result.getData();
				if (subNodes != null && subNodes.size() > 0) {
					// Same trailing "all" entry as the categories; its last index makes the
					// sub-category dialog restore nodeName to superNode.
					Node category = new Node();
					category.setNodeName("全部");
					subNodes.add(category);
					subCate = new String[subNodes.size()];
					int size = subNodes.size();
					for (int i = 0; i < size; i++) {
						subCate[i] = subNodes.get(i).getNodeName();
					}
					findViewById(R.id.details_subNode).setVisibility(
							View.VISIBLE);
				}
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		title = getIntent().getStringExtra("title");
		setHeader(TextUtils.isEmpty(title) ? "商家列表" : title);
		isLiangHao = getIntent().getBooleanExtra("isLiangHao", false);
		if (isLiangHao) {
			findViewById(R.id.brand_select).setVisibility(View.GONE);
			findViewById(R.id.brand_search).setVisibility(View.GONE);
		}
		setBackClickListener();
		// init must run before loadData, because the task callbacks use gridView and the lists it
		// creates.
		init();
		loadData();
	}

	private void init() {
		nodes = new ArrayList<Node>();
		areas = new ArrayList<>();
		brandList = new ArrayList<>();
		searchList = new ArrayList<>();
		
		TextView txtError = (TextView) findViewById(R.id.btnError);
		txtError.setOnClickListener(this);
		gridView = (GridView)findViewById(R.id.brand_grid);
		gridView.setOnItemClickListener(this);
		groupBtn = (Button) findViewById(R.id.details_btnNode);
		areaBtn = (Button) findViewById(R.id.details_btnArea);
		subBtn = (Button) findViewById(R.id.details_subNode);
		searchText = (EditText) findViewById(R.id.editSearch);
		nodeName = title;
		groupBtn.setOnClickListener(this);
		areaBtn.setOnClickListener(this);
		subBtn.setOnClickListener(this);
		findViewById(R.id.details_btnSearch).setOnClickListener(this);
	}
	
	/**
	 * Filters the brands already held in brandList, with no network call, and acts only once an
	 * adapter exists, meaning a non-empty brand load has finished. Each path ends with
	 * cancelDialog, which closes the dialog opened by onClick.
	 */
	void searchBrand(String key) {
		if(adapter != null){
			if (brandList == null || brandList.isEmpty()) {
				showToast("查询失败");
				cancelDialog();
				return;
			}
			searchList.clear();
			if (!TextUtils.isEmpty(key)) {
				for (Brand b : brandList) {
					// contains is case-sensitive and matches anywhere in the name: key "ab"
					// matches "Cabin" but not "AB".
					if (b.getBrandName().contains(key)) {
						searchList.add(b);
					}
				}
				if (!searchList.isEmpty()) {
					adapter = new BrandListAdapter(this, searchList);
					gridView.setAdapter(adapter);
				}else {
					showToast("未找到商家");
				}
				
			} else {
				// An empty key reloads the full list from the server; until that BrandListTask
				// finishes and sets a new adapter, further searches only close the dialog.
				reLoad();
				adapter = null;
				searchList.clear();
			}
		}
		cancelDialog();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnError) {
			// Resets the loading state before retrying all three loads.
			UiUtils.resetLoadingDone(this);
			loadData();

		} else if (v.getId() == R.id.details_btnSearch) {

			key = searchText.getText().toString().trim();
			// The pattern must be initialised before doFilter; a non-empty result means the key
			// held a filtered word, so the search is skipped and the text is left in the field.
			KeyWordFilter.initPattern(this);
			String addStr = KeyWordFilter.doFilter(key);
			if (!TextUtils.isEmpty(addStr)) {
				confirmAlert(this, "保存失败", "您输入的信息包含敏感词");
			} else {
				showDialog(this);
				searchBrand(key);
				searchText.setText("");
			}

		} else if (v.getId() == R.id.details_btnNode) {
			if (categories == null || categories.length == 0) {
				Toast.makeText(this, "分类加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			new AlertDialog.Builder(this).setTitle(title)
					.setItems(categories, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							groupBtn.setText(nodes.get(which).getNodeName());
							if (which < categories.length - 1) {
								nodeName = nodes.get(which).getNodeName();
								// superNode keeps the chosen category so the sub-category dialog
								// can use it as title and restore it for its "all" choice.
								superNode = nodeName;
								// The sub-category fetch runs alongside the reLoad below, and its
								// result arrives separately through mHandler.
								getSubCate(nodes.get(which).getID());
							}else {
								nodeName = title;
								subBtn.setVisibility(View.GONE);
							}
							
							reLoad();
						}
					}).show();
		} else if (v.getId() == R.id.details_btnArea) {
			// The check is on areas, but the dialog shows areasName; AreaListTask fills both
			// together.
			if (areas == null || areas.size() == 0) {
				Toast.makeText(this, "商圈加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			new AlertDialog.Builder(this).setTitle("请选择商圈")
					.setItems(areasName, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							areaBtn.setText(areas.get(which).getAreaGroup());
							if (which < areasName.length - 1) {
								area = areas.get(which).getAreaGroup();
							} else {
								
								area = "";
							}
							reLoad();
						}
					}).show();
		} else if (v.getId() == R.id.details_subNode) {
			new AlertDialog.Builder(this).setTitle(superNode)
					.setItems(subCate, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							subBtn.setText(subNodes.get(which).getNodeName());
							if (which < subCate.length - 1) {
								nodeName = subNodes.get(which).getNodeName();
							}else{
								nodeName = superNode;
							}
							reLoad();
						}
					}).show();
		}
	}

	/**
	 * The result is posted whatever its status; moreHandler checks the code on the UI thread.
	 */
	void getNodes() {
		new Thread() {

			@Override
			public void run() {
				WebListResult<Node> result = new WebService<Node>()
						.getAllNodes();
				Message msg = new Message();
				msg.obj = result;
				moreHandler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * The three loads start together with no ordering, so brands can show before the category or
	 * area pickers are ready.
	 */
	private void loadData() {
		BrandListTask task = new BrandListTask();
		task.execute();
		AreaListTask task1 = new AreaListTask();
		task1.execute();
		getNodes();

	}
	
	//显示子目录
	void getSubCate(final String parentID) {
		showDialog(this);
		new Thread() {
			public void run() {
				WebListResult<Node> result = new WebService<Node>()
						.getNodesByParentID(parentID);
				Message msg = new Message();
				msg.obj = result;
				mHandler.sendMessage(msg);
			};

		}.start();
	}

	private void reLoad() {
		// Detaching the adapter hides the old results while the new brand query runs.
		gridView.setAdapter(null);			
		findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
		findViewById(R.id.download_no_data).setVisibility(View.GONE);
		findViewById(R.id.error).setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		loadData();
	}

	class BrandListTask extends AsyncTask<Void, Void, List<Brand>> {

		@Override
		protected List<Brand> doInBackground(Void... params) {
			// Reads nodeName and area when the task runs, so the query uses the filter chosen just
			// before reLoad; the last argument is always 0.
			WebListResult<Brand> result = new WebService<Brand>().getBrandList(
					nodeName, area, 0);
			// Returning null on a non-OK code is what makes onPostExecute show the error panel.
			return (result.getCode() == StateEnum.OK) ? result.getData() : null;
		}

		@Override
		protected void onPostExecute(List<Brand> result) {
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			// The last result, null when it failed, is the source for in-memory searches.
			brandList = result;
			if (result == null) {
                findViewById(R.id.error).setVisibility(View.VISIBLE);
                return;
            } 
			// An empty but successful result shows the no-data panel instead of the grid.
			if(result.size() == 0){
				findViewById(R.id.download_no_data).setVisibility(View.VISIBLE);
				return;
			}
			adapter = new BrandListAdapter(BrandListActivity.this, brandList);
			gridView.setAdapter(adapter);
			gridView.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}

	}

	

	class AreaListTask extends AsyncTask<Void, Void, List<Area>> {

		@Override
		protected List<Area> doInBackground(Void... params) {
			WebListResult<Area> result = new WebService<Area>().getAllArea();
			return (result.getCode() == StateEnum.OK) ? result.getData() : null;
		}

		@Override
		protected void onPostExecute(List<Area> result) {

			// On failure or an empty result, the previous areas and areasName are kept, so an
			// earlier successful load still feeds the area dialog.
			if(result == null || result.size() == 0){
				return;
			}
			areas = result;
			Area area = new Area();
			area.setAreaGroup(getString(R.string.details_area));
			areas.add(area);
			areasName = new String[areas.size()];
			int size = areas.size();
			for (int i = 0; i < size; i++) {
				areasName[i] = areas.get(i).getAreaGroup();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter currently on the grid, so a tap works the same for the
		// full list and for search results.
		Brand brand = (Brand) parent.getAdapter().getItem(position);
		Intent intent = new Intent(BrandListActivity.this,
				BrandDetailsActivity.class);
		intent.putExtra("isLiangHao", isLiangHao);
		intent.putExtra("brandID", brand.getBrandID());
		intent.putExtra("nodeName", nodeName);
		startActivity(intent);
	}

	class BrandListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private List<Brand> list;
		private int imgHeight = 0;

		public BrandListAdapter(Context context, List<Brand> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			Settings settings = ((MyApplication) ((Activity) context)
					.getApplication()).settings;
			// Image height is half of the screen width less 24 density-scaled units, divided by a
			// fixed ratio; with xwidth 1080 and density 3, (1080 - 72) / 2 = 504, and 504 /
			// 1.218... truncates to 413.
			imgHeight = (int) ((settings.getXwidth() - 24
					* settings.getDensity()) / 2 / 1.2181818181818183);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered; recycled views reuse the
			// holder kept in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.item_brand_list, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.brand_img);
				holder.textView = (TextView) convertView.findViewById(R.id.brand_name);
				// The height is set only on inflation, because a recycled view already carries it.
				holder.imageView.getLayoutParams().height = imgHeight;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Brand brand = list.get(position);
			holder.textView.setText(brand.getBrandName());
			ImageView imgIcon = holder.imageView;
			// Called on every getView, recycled rows included, so each row gets the image of its
			// current brand.
			ImageLoadUtils.loadImage(context, brand.getBrandImg(), imgIcon,
					"img");
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView textView;
		}

	}
}
