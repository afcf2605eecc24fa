/*
 * Binds each exam chapter in a Gson JsonArray to a recycled list row, showing the banner, title,
 * chapter and section, reward text and an entry button. getView reads fields from the row's
 * JsonObject into local defaults, then maps the examAble value to status text, colours and the
 * button's click listener. Only rows whose examAble is 1 get an ExamEntryClickListener, which
 * starts the exam screen for that exam ID. The rows themselves report as disabled, so the join
 * button is the only control that responds to taps.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.util.AppViewUtils;

import com.cydatra.jwz.R;
import com.cydatra.jwz.jwjview.JWJBorderTextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each element of examList is expected to be a JsonObject carrying examID, examBanner,
 * examChapter, examLevel, examLevelName, examReward and examAble.
 */
public class ChapterListAdapter extends BaseAdapter{
    /**
     * Used for inflating rows and reading colours, and ExamEntryClickListener uses it to start the
     * exam activity.
     */
    public Context context;
    public JsonArray examList;

    public ChapterListAdapter(Context context, JsonArray examList) {
        this.context = context;
        this.examList = examList;
    }

    @Override
    public int getCount() {
        // The row count follows the array as currently held, so the caller must call
        // notifyDataSetChanged after changing examList.
        return examList.size();
    }

    @Override
    public Object getItem(int position) {
        return examList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
        ChapterViewHolder holder;

        // The cast throws ClassCastException if an element is not a JSON object, and that is
        // thrown outside the try block below.
        JsonObject exam = (JsonObject)this.examList.get(position);

        // When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
        // We only inflate a new View when the convertView supplied by ListView is null.
        if (convertView == null) {
            holder = new ChapterViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.listview_examchaptercover, parent, false);
            holder.bannerView = convertView.findViewById(R.id.examChapterCoverBanner);
            holder.statusView = convertView.findViewById(R.id.coverExamSubjectStatus);
            holder.subjectTitleView = convertView.findViewById(R.id.coverExamSubjectTitle);
            holder.levelView = convertView.findViewById(R.id.coverExamChapterLevel);
            holder.rewardView = convertView.findViewById(R.id.coverExamReward);
            holder.joinButton = convertView.findViewById(R.id.coverExamJoinButton);
            // The holder rides on the row view, so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ChapterViewHolder)convertView.getTag();
        }

        //读取信息
        StringBuilder strReward = new StringBuilder();
        // These defaults are what the row shows for any field not read before an exception.
        String bannerUrl = "";
        String examID = "";
        String strLevelName = "";
        int examAble = 0;
        int examChapter = 0;
        int examLevel = 0;
        try {
            // The fields are read in this order, so a failure on one leaves every field after it
            // at its default.
            examID = exam.get("examID").getAsString();
            bannerUrl = exam.get("examBanner").getAsString();
            examChapter = exam.get("examChapter").getAsInt();
            examLevel = exam.get("examLevel").getAsInt();
            strLevelName = exam.get("examLevelName").getAsString();
            // examReward holds JSON array text. Parsing or key errors land in the catch below, and
            // the row is then bound with what was read before the error.
            JSONArray rewardArray = new JSONArray(exam.get("examReward").getAsString());
            // examAble is read after the reward text is parsed, so a bad examReward leaves it at 0
            // and the row is drawn as not started with no listener.
            examAble = exam.get("examAble").getAsInt();
            // With two items A (count 2) and B (count 1), this builds "A*2、B*1", with "、" only
            // between items; an empty array gives "".
            for (int i = 0; i < rewardArray.length(); i++) {
                JSONObject obj = rewardArray.getJSONObject(i);
                strReward.append(
                        i == 0 ?
                                obj.getString("itemName") + "*" + obj.getString("itemCount")
                                : "、" + obj.getString("itemName") + "*" + obj.getString("itemCount")
                );
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        //加载banner图
        AppViewUtils.loadImage(holder.bannerView, bannerUrl);

        String status;
        // This text stands for values outside 0 to 2; the second switch below sets the same text
        // again for 0, 1 and 2.
        switch(examAble) {
            case 1:
                status = "进行中";
                break;
            case 2:
                status = "已完成";
                break;
            default:
                status = "未开启";
        }

        holder.statusView.setText(status);
        holder.subjectTitleView.setText(strLevelName);
        // For chapter 3 and level 2 this shows "第3章 第2节".
        holder.levelView.setText("第" + examChapter +"章" + " 第" + examLevel +"节");
        holder.rewardView.setText(new StringBuilder("奖励：").append(strReward.toString()).toString());


        // For values outside 0 to 2 colours and button text keep whatever the recycled row had;
        // the listener is cleared below.
        View.OnClickListener listener = null;
        switch (examAble) {
            case 0: {
                holder.statusView.setText("未开启");
                holder.statusView.setTextColor(this.context.getResources().getColor(R.color.ys_grey_300));
                holder.levelView.setTextColor(this.context.getResources().getColor(R.color.ys_grey_300));
                holder.joinButton.setText("未开启");
                holder.joinButton.setBackgroundResource(R.drawable.selector_btn_bg_normal_grey);
                listener = null;
                break;
            }
            case 1: {
                holder.statusView.setText("进行中");
                holder.statusView.setTextColor(this.context.getResources().getColor(R.color.ys_green_wx_300));
                holder.levelView.setTextColor(this.context.getResources().getColor(R.color.ys_green_wx_300));
                holder.joinButton.setText("进入");
                holder.joinButton.setBackgroundResource(R.drawable.button_selector_normal_yellow);
                // The listener keeps this row's ID, chapter and level, so a recycled button always
                // opens the exam it is currently showing.
                listener = new ExamEntryClickListener(this, examID, examChapter, examLevel);
                break;
            }
            case 2: {
                holder.statusView.setText("已完成");
                holder.statusView.setTextColor(this.context.getResources().getColor(R.color.ys_grey_300));
                holder.levelView.setTextColor(this.context.getResources().getColor(R.color.ys_grey_300));
                holder.joinButton.setText("已完成");
                holder.joinButton.setBackgroundResource(R.drawable.selector_btn_bg_normal_grey);
                listener = null;
                break;
            }
            default: {
                break;
            }
        }
        // Passing null removes any listener left on a recycled button by an earlier in-progress
        // row.
        holder.joinButton.setOnClickListener(listener);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position stops the ListView from handling row taps and drawing
        // selection, while the join button inside still takes clicks.
        return false;
    }

    /**
     * The holder is created once per inflated row and is stored on that row as its tag.
     */
    public class ChapterViewHolder
    {
        public ImageView bannerView;
        public TextView statusView;
        public JWJBorderTextView subjectTitleView;
        public TextView levelView;
        public TextView rewardView;
        public TextView joinButton;
    }
}
