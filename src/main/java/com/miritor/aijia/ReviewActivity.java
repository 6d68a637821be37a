/*
 * Shows a list of comments for either one business or the current user, depending on the "name"
 * extra in the launching intent. The list is built locally by loadData, and the adapter is then
 * given that same list object. Because both share it, a submitted comment is added to the list and
 * appears once the adapter is notified. The input area is shown only in the business view.
 * onCreate must set isMine before initWidget runs, because loading and the visibility of the input
 * area both read it.
 */
package com.miritor.aijia;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.miritor.aijia.base.BaseActivity;
import com.miritor.aijia.login.MyInfoActivity;
import com.miritor.wirelesscity.entity.CommentInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReviewActivity extends BaseActivity {

	private boolean isMine=false;
	
	RatingBar businessRating;//用户评论评分
	EditText commentText;//用户评论内容
	Button submitBtn;//评论按钮
	ListView listView;
	private List<CommentInfo> list;
	private Myadapter adapter;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		setBackClickListener();
		name=getIntent().getStringExtra("name");
		if(name!=null){
			// The match ignores case. When the extra is absent, isMine stays false and no header
			// is set.
			isMine=name.equalsIgnoreCase(MyInfoActivity.MY_COMMENTS)?true:false;
			if(!isMine)			
				setHeader(name);	
			else
				setHeader(getString(R.string.info_comment));
		}		
		// Must run after isMine is settled, because loadData and the input-area visibility both
		// depend on it.
		initWidget();
	}
	
	
	
	@SuppressWarnings("deprecation")
	void initWidget () {
		
		listView=(ListView)findViewById(R.id.review_list);
		businessRating=(RatingBar)findViewById(R.id.review_score);
		submitBtn=(Button)findViewById(R.id.submit_btn);
		commentText=(EditText)findViewById(R.id.review_content);
	
		// Creates the list, so it has to come before the adapter is built from it.
		loadData();						
		if(isMine)
			findViewById(R.id.rel).setVisibility(View.GONE);
		else
			findViewById(R.id.rel).setVisibility(View.VISIBLE);
			
		// The adapter keeps a reference to this same list, so later list.add calls show up after
		// notifyDataSetChanged.
		adapter=new Myadapter(ReviewActivity.this, list);
		listView.setAdapter(adapter);
		businessRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				businessRating.setRating(rating);
			}
		});
		
		
		//提交用户评论内容
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					String comment=commentText.getText().toString();
					// Only an exactly empty string is rejected, so whitespace-only text is
					// accepted.
					if(comment.equals("")){
						showToast("请输入评价内容");
						return;
					}
					// The score is read before the bar is reset to 0 on the next lines; otherwise
					// every new comment would carry a zero rating.
					float score=businessRating.getRating();
					commentText.setText("");
					businessRating.setRating(0.0f);
					
					showToast("评价成功");
					CommentInfo com=new CommentInfo();
					// In the own-comments view, name holds the MY_COMMENTS marker rather than a
					// business name.
					com.setBusiness(name);
					com.setContent(comment);
					com.setRating(score);
					com.setTime(getTime());
					com.setUser("13800000000");
					// Appends to the list shared with the adapter, so the new row shows at the
					// bottom after the notify call.
					list.add(com);
					adapter.notifyDataSetChanged();
			}
		});
		
		

	}


	/**
	 * 加载示例数据
	 */
	void loadData(){
		
		// A fresh list is made on each call, replacing any earlier one along with its reference.
		list=new ArrayList<CommentInfo>();
		
		// The business view fills the user column with a phone-style user. The own-comments view
		// puts a placeholder merchant name into that same field.
		if(!isMine){
			CommentInfo info=new CommentInfo();
			info.setUser("13800000000");
			info.setTime("2013-11-1 10:55:55");
			info.setRating(4.5f);
			info.setContent(getString(R.string.review_review));
			// The same object is added twice, so the list starts with two identical rows.
			list.add(info);
			list.add(info);
		}else{
			CommentInfo info=new CommentInfo();
			info.setUser("示例商户");
			info.setTime("2013-11-1 10:55:55");
			info.setRating(4.5f);
			info.setContent(getString(R.string.review_review));
			list.add(info);
			list.add(info);
		}
		

	}
	
	
	
	/**
	 * 获取当前时间
	 */
	 String getTime(){
		Date date=new Date();
		// Produces zero-padded year-month-day, then 24-hour time with seconds, separated by a
		// space.
		DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		return format.format(date);
	}
	 
	
	class CommentTask extends AsyncTask<Integer, Void, List<CommentInfo>> {
		@Override
		protected List<CommentInfo> doInBackground(Integer... params) {
			return null;
		}
		@Override
		protected void onPostExecute(List<CommentInfo> result) {
			super.onPostExecute(result);
			 
		}
	} 
	
	/**
	 * A list adapter that uses a ViewHolder kept in each row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	class Myadapter extends BaseAdapter{

		private LayoutInflater inflater;
		private List<CommentInfo> list;

		public Myadapter(Context context ,List<CommentInfo> list){
			this.inflater= LayoutInflater.from(context);
			this.list=list;
		}
		
		
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list==null?0:list.size();
		}


		@Override
		public Object getItem(int position) {
			return list==null?null:list.get(position);
		}


		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder =null;
			// A row is inflated only when no recycled view is offered. The holder is cached in the
			// tag so later reuse can fetch it directly.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView=inflater.inflate(R.layout.item_review_list, null);
				viewHolder.nameText=(TextView)convertView.findViewById(R.id.text_userName);
				viewHolder.timeText=(TextView)convertView.findViewById(R.id.text_time);
				viewHolder.bar=(RatingBar)convertView.findViewById(R.id.ratingBar);
				viewHolder.contentText=(TextView)convertView.findViewById(R.id.text_content);
				convertView.setTag(viewHolder);//put data to ViewHolder
			}else{
				viewHolder =(ViewHolder)convertView.getTag();//get the data need to display
			}
			// All four fields are set on every call, so a recycled row never keeps values from its
			// previous position.
			viewHolder.nameText.setText(list.get(position).getUser());
			viewHolder.timeText.setText(list.get(position).getTime());
			viewHolder.bar.setRating(list.get(position).getRating());
			viewHolder.contentText.setText(list.get(position).getContent());			
			return convertView;
		}
		
		
		public class ViewHolder{
			public TextView nameText;
			public TextView timeText;
			public RatingBar bar;
			public TextView contentText;
		}
	}
	

	
	

}
