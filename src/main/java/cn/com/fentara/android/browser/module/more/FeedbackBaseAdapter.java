/*
 * Adapts a list of MFFeedback entries to a ListView as chat-style bubbles. getCount and getItem
 * treat a null or empty list as having no rows. getView reuses inflated rows through a ViewHolder
 * kept in the row's tag. Each row is styled by the entry's user type: type 1 gets the developer
 * bubble with the right spacer and no date, and any other type gets the user bubble, the left
 * spacer and a visible date.
 */
package cn.com.fentara.android.browser.module.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

import com.velrelin.android.basic.feedback.MFFeedback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FeedbackBaseAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Held as given, not copied; may be null, which every method here treats as an empty list.
	 */
	private List<MFFeedback> list;
	
	public FeedbackBaseAdapter(Context context, List<MFFeedback> list) {
		this.context = context;
        this.list = list;
    }
	public int getCount() {
		return (list != null && !list.isEmpty()) ? list.size() : 0;
	}
	
	public Object getItem(int position) {
		// Returns null for an absent or empty list; otherwise returns the entry at position, which
		// must be in range.
		return (list != null && !list.isEmpty()) ? list.get(position) : null;
	}
	
	public long getItemId(int position) {
        return position;
    }
	
	public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A null view means there is no row to recycle, so a row is inflated and its child views
        // are cached in the tag so later calls skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.feedback_item, null);
            holder = new ViewHolder();
            holder.mf_feedback_bubble = (RelativeLayout)view.findViewById(R.id.feedback_bubble);
            holder.mf_feedback_atomtxt = (TextView)view.findViewById(R.id.feedback_atomtxt);
            holder.feedback_date = (TextView) view.findViewById(R.id.feedback_date);
            holder.mf_feedback_itme_left_margin = (View)view.findViewById(R.id.feedback_itme_left_margin);
            holder.mf_feedback_atom_right_margin = (View)view.findViewById(R.id.feedback_atom_right_margin);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }
        // Gives the first row's date label 5 px of top padding.
        if(position==0){
        	holder.feedback_date.setPadding(0, 5, 0, 0);
        }
        if(list!=null&&!list.isEmpty()){
        	int user_type=list.get(position).getUserType();
        	if(user_type==1){//开发者==1
        		 holder.mf_feedback_itme_left_margin.setVisibility(android.view.View.GONE);
                 holder.mf_feedback_atom_right_margin.setVisibility(android.view.View.VISIBLE);
                 holder.feedback_date.setVisibility(android.view.View.GONE);
                 holder.mf_feedback_bubble.setBackgroundResource(R.drawable.feedback_dev_bubble);
        	}else{//用户
        		holder.mf_feedback_atom_right_margin.setVisibility(android.view.View.GONE);
                holder.mf_feedback_itme_left_margin.setVisibility(android.view.View.VISIBLE);
                holder.feedback_date.setVisibility(android.view.View.VISIBLE);
                holder.mf_feedback_bubble.setBackgroundResource(R.drawable.feedback_user_bubble);
        	}
        	holder.mf_feedback_atomtxt.setText(list.get(position).getFeedback());
        	// The pattern prints a two-digit year and an hour on a 12-hour clock with no AM/PM
        	// marker.
        	SimpleDateFormat sdf=new SimpleDateFormat("yy-MM-dd hh:mm"); 
        	// The timestamp is treated as seconds and multiplied by 1000L as a long before
        	// becoming a Date, so 1700 seconds becomes 1,700,000 ms without int overflow.
        	String date_str=sdf.format(new Date(Integer.valueOf(list.get(position).getTimestamp())*1000L));
        	holder.feedback_date.setText(date_str);
        }
        return view;
    }
	
	class ViewHolder {
		RelativeLayout mf_feedback_bubble;
		TextView mf_feedback_atomtxt;
        TextView feedback_date;
        View mf_feedback_atom_right_margin;
        View mf_feedback_itme_left_margin;
    }
}
