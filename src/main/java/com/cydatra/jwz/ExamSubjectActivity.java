/*
 * Loads one exam question from the server, shows it, and moves on to the next question after a
 * submit. onCreate finds the views and starts LoadExamTask. On code 0 that task passes three JSON
 * objects to showExam, which stores them and calls bindExamData to fill the title, level, question
 * text, four answer buttons, submit button and reward icons. SubmitExamTask sends a parameter
 * string and, on success, shows a reward popup and rebinds the screen with the next question's
 * data through the same showExam path. Both tasks share loadingDialog, and both log out on code
 * 22.
 */
package com.cydatra.jwz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.handlers.ExamSubmitClickListener;
import app.handlers.PopupCloseClickListener;
import app.helper.ResourceImageGetter;
import app.helper.Networking;
import app.helper.LoginManager;
import app.ui.popup.PropGetPopup;
import app.util.AppViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import com.cydatra.jwz.jwjview.JWJBorderTextView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Objects;

public class ExamSubjectActivity extends Activity {

    // 题目数据
    public JsonObject coverData;
    /**
     * These hold the latest objects passed to showExam and are replaced as a whole on every load
     * or successful submit.
     */
    public JsonObject subjectData;
    public JsonObject cardData;

    // Loading框
    public ProgressDialog loadingDialog;

    // 关卡数据
    public String examId;
    /**
     * Copied from coverData by bindExamData each time a question is bound.
     */
    public String examName;
    public int examChapter;
    public int examLevel;
    /**
     * Set from cardData in showExam and shown in userPropCountText.
     */
    public int examCardCount;
    /**
     * Shown as the multiplier in the submit button label when examAble is 1.
     */
    public int examPropUseCount;
    public JsonArray examRewardList;

    // 界面组件
    public JWJBorderTextView examTitleText;
    public TextView examLevelText;
    public TextView userPropCountText;
    public TextView examSubjectTitleText;
    public RadioGroup answerGroup;
    public RadioButton answerOneButton;
    public RadioButton answerTwoButton;
    public RadioButton answerThreeButton;
    public RadioButton answerFourButton;
    /**
     * Position in this list matches position in the answer JSON's answerList, so index 0 is always
     * answerOneButton.
     */
    public ArrayList<RadioButton> answerButtons;
    public TextView submitButton;
    public LinearLayout rewardIconLayout;

    // 题目数据
    public String subjectTitle;
    public String subjectAnswerJson;
    /**
     * Index of the parameter string in the arguments passed to SubmitExamTask.execute.
     */
    public final static int defaultIndex = 0;






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_examsubject);

        examTitleText = (JWJBorderTextView) findViewById(R.id.examTitleText);
        examLevelText = (TextView) findViewById(R.id.currExamLevel);

        ImageView userPropIcon = (ImageView) findViewById(R.id.userPropIcon);
        userPropCountText = (TextView) findViewById(R.id.userPropCount);

        examSubjectTitleText = (TextView) findViewById(R.id.currExamTitle);
        answerGroup = (RadioGroup) findViewById(R.id.examAnswerGroup);
        examSubjectTitleText = (TextView) findViewById(R.id.currExamTitle);
        answerOneButton = (RadioButton) findViewById(R.id.examAnswerOne);
        answerTwoButton = (RadioButton) findViewById(R.id.examAnswerTwo);
        answerThreeButton = (RadioButton) findViewById(R.id.examAnswerThree);
        answerFourButton = (RadioButton) findViewById(R.id.examAnswerFour);

        // Insertion order is what bindExamData relies on when it maps answerList entries to
        // buttons by index.
        answerButtons = new ArrayList<RadioButton>();
        answerButtons.add(answerOneButton);
        answerButtons.add(answerTwoButton);
        answerButtons.add(answerThreeButton);
        answerButtons.add(answerFourButton);

        submitButton = (TextView) findViewById(R.id.currExamSubmitButton);
        rewardIconLayout = (LinearLayout) findViewById(R.id.examRewardIconLayout);

        // 创建loading
        this.loadingDialog = new ProgressDialog(this);
        this.loadingDialog.setTitle("提示");
        this.loadingDialog.setMessage("正在加载中，请稍后......");

        // The task's onPostExecute runs on the UI thread, so the views found above can be updated
        // there.
        new LoadExamTask().execute();

    }

    /**
     * Static entry used by both tasks with their own JSON. A missing key in cardData makes get
     * return null, and the call then throws out of this method. Exceptions from bindExamData are
     * only printed, so a bad question can leave the screen partly updated.
     */
    public static void showExam(ExamSubjectActivity activity, JsonObject coverData, JsonObject subjectData, JsonObject cardData){

        activity.coverData = coverData;
        activity.subjectData = subjectData;
        activity.cardData = cardData;

        String cardID = cardData.get("examCardID").getAsString();
        activity.examCardCount = cardData.get("examCardCount").getAsInt();
        String cardName = cardData.get("examCardName").getAsString();
        String cardIcon = cardData.get("examCardIcon").getAsString();

        activity.userPropCountText.setText(String.valueOf(activity.examCardCount));

        try {
            activity.bindExamData(activity.coverData, activity.subjectData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every key read from coverData and subjectData must be present, since JsonObject.get returns
     * null for a missing key and the chained call then throws.
     */
    public final void bindExamData(JsonObject coverData, JsonObject subjectData){

        String examID = coverData.get("examID").getAsString();
        this.examId = examID;
        String examName = coverData.get("examName").getAsString();
        this.examName = examName;
        int examChapter = coverData.get("examChapter").getAsInt();
        this.examChapter = examChapter;
        int examLevel = coverData.get("examLevel").getAsInt();
        this.examLevel = examLevel;
        String examPropUse = coverData.get("examPropUse").getAsString();
        int examPropUseCount = coverData.get("examPropUseCount").getAsInt();
        this.examPropUseCount = examPropUseCount;

        this.examTitleText.setText(examName);
        // For example, chapter 3 and level 5 display as "当前关卡 3-5".
        this.examLevelText.setText("当前关卡 " + this.examChapter + "-" + examLevel);

        String subjectID = subjectData.get("subjectID").getAsString();
        String subjectTitle = subjectData.get("subjectTitle").getAsString();
        this.subjectTitle = subjectTitle;
        String subjectAnswerJson = subjectData.get("subjectAnswerJson").getAsString();
        this.subjectAnswerJson = subjectAnswerJson;
        this.examSubjectTitleText.setText(this.subjectTitle);

        // 以宽松模式解析答案JSON，且必须读完整个文档
        StringReader answerReader = new StringReader(this.subjectAnswerJson);
        JsonElement answerJson;
        try {
            JsonReader jsonReader = new JsonReader(answerReader);
            // The reader's own lenient flag is saved here so the finally block can restore it
            // whatever the parse outcome.
            boolean lenient = jsonReader.isLenient();
            jsonReader.setLenient(true);
            try {
                answerJson = AppViewUtils.parseJsonElement(jsonReader);
            } catch (StackOverflowError e) {
                throw new JsonParseException("Failed parsing JSON source: " + jsonReader + " to Json", e);
            } catch (OutOfMemoryError e) {
                throw new JsonParseException("Failed parsing JSON source: " + jsonReader + " to Json", e);
            } finally {
                jsonReader.setLenient(lenient);
            }
            Objects.requireNonNull(answerJson);
            // A top-level JSON null skips the trailing check. Otherwise any token left after the
            // first value, such as a second object, is rejected.
            if (!(answerJson instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonSyntaxException("Did not consume the entire document.");
            }
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }

        // answerList needs at least four objects, each with answerContent. Entries beyond the
        // fourth are ignored, and fewer entries throw an index error.
        JsonArray answerList = answerJson.getAsJsonObject().get("answerList").getAsJsonArray();
        this.answerButtons.get(0).setText(answerList.get(0).getAsJsonObject().get("answerContent").getAsString());
        // The whole answer object is stored as the tag so getAnswerByCheckedId can return it from
        // a checked id.
        this.answerButtons.get(0).setTag(answerList.get(0).getAsJsonObject());
        this.answerButtons.get(1).setText(answerList.get(1).getAsJsonObject().get("answerContent").getAsString());
        this.answerButtons.get(1).setTag(answerList.get(1).getAsJsonObject());
        this.answerButtons.get(2).setText(answerList.get(2).getAsJsonObject().get("answerContent").getAsString());
        this.answerButtons.get(2).setTag(answerList.get(2).getAsJsonObject());
        this.answerButtons.get(3).setText(answerList.get(3).getAsJsonObject().get("answerContent").getAsString());
        this.answerButtons.get(3).setTag(answerList.get(3).getAsJsonObject());
        // On a rebind, the listener from the previous bind is still attached when this clears the
        // selection, and it is called with id -1.
        this.answerGroup.clearCheck();
        // Maps the newly checked button back to its answer object; an id of -1 from clearing maps
        // to null.
        this.answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                JsonObject selectedJsonObject = getAnswerByCheckedId(checkedId);
            }
        });

        // 1 enables submitting, and 0 and 2 grey the button and remove its listener. Any other
        // value leaves the text, background and listener from the previous bind unchanged.
        int examAble = coverData.get("examAble").getAsInt();
        switch(examAble){
            case 1:
                // The image tag is resolved through ResourceImageGetter and drawn inline. With
                // examPropUseCount 2, the label ends in "x2）".
                Spanned text = Html.fromHtml("确定选择（<img src=\"2131165325\">x"+this.examPropUseCount+"）", new ResourceImageGetter(this,0,0,40,40),null);
                this.submitButton.setText(text);
                this.submitButton.setOnClickListener(new ExamSubmitClickListener(this));
                break;
            case 2:
                this.submitButton.setText("已完成");
                this.submitButton.setBackgroundResource(R.drawable.selector_btn_bg_normal_grey);
                this.submitButton.setOnClickListener(null);
                break;
            case 0:
                this.submitButton.setText("未开启");
                this.submitButton.setBackgroundResource(R.drawable.selector_btn_bg_normal_grey);
                this.submitButton.setOnClickListener(null);
                break;
        }

        JsonArray examRewardList = coverData.get("examReward").getAsJsonArray();
        this.examRewardList = examRewardList;
        // Old icons are removed first so that rebinding for the next question does not stack two
        // reward rows.
        this.rewardIconLayout.removeAllViews();
        for(JsonElement rewardItem:examRewardList){
            JsonObject rewardItemObject = rewardItem.getAsJsonObject();
            View propWithCountLayout = LayoutInflater.from(this).inflate(R.layout.item_prop_with_count, null);
            AppViewUtils.setSquareSizePercent(this,propWithCountLayout,16);
            ImageView propIcon = (ImageView) propWithCountLayout.findViewById(R.id.itemPropIcon);
            TextView propCount = (TextView) propWithCountLayout.findViewById(R.id.itemPropCount);
            // A reward missing icon or count only loses those fields; its item view is still added
            // below.
            try {
                AppViewUtils.loadImage(propIcon, rewardItemObject.get("icon").getAsString());
                propCount.setText(rewardItemObject.get("count").getAsString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.rewardIconLayout.addView(propWithCountLayout);
        }
    }

    /**
     * Linear scan over the four buttons. It returns null when no button has the id, for example -1
     * after clearCheck.
     */
    public final JsonObject getAnswerByCheckedId(int checkedId){
        for(RadioButton radioButton:this.answerButtons){
            if(radioButton.getId() == checkedId){
                return (JsonObject) radioButton.getTag();
            }
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * doInBackground returns the parsed JsonObject or null, and onPostExecute casts it back.
     */
    public class LoadExamTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(ExamSubjectActivity.this);
                loadingDialog.setTitle("提示");
                loadingDialog.setMessage("正在加载中，请稍后......");
            }
            loadingDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {

            // The network call runs here, off the UI thread.
            String response = Networking.signedGet(
                    ExamSubjectActivity.this,
                    "/exam/getExamDetail.php");

            Log.i("jwjp",response);

            JsonObject json = null;
            try {
                // A parse failure is printed and leaves json null.
                json = new Gson().fromJson(response, JsonObject.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return json;
        }

        @Override
        public void onPostExecute(Object jObj) {

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            JsonObject result = (JsonObject) jObj;
            // After this toast, a null result still reaches the try below, where the failed lookup
            // is caught and the method returns.
            if (result == null) {
                Toast.makeText(
                        ExamSubjectActivity.this,
                        "[EXA8676]数据异常，请重试～",
                        Toast.LENGTH_SHORT)
                        .show();
            }
            JsonObject jsonData = null;
            int code;
            String msg;
            try {
                // data is read only when code is 0, but msg is required for every code. A response
                // without msg aborts the handling even on success.
                code = result.get("code").getAsInt();
                if(code==0){
                    jsonData = result.get("data").getAsJsonObject();
                }
                msg = result.get("msg").getAsString();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            switch (code) {
                case 0:
                    // These three lookups are outside the try, so a success response missing any
                    // of them throws here.
                    showExam(ExamSubjectActivity.this,
                            jsonData.get("currExamData").getAsJsonObject(),
                            jsonData.get("currExamSubjectData").getAsJsonObject(),
                            jsonData.get("userExamCardData").getAsJsonObject()
                    );
                    break;
                // Code 22 ends the session and redirects through LoginManager.
                case 22:
                    LoginManager.logoutAndRedirect(ExamSubjectActivity.this,ExamSubjectActivity.this);
                    break;
                default:
                    Toast.makeText(ExamSubjectActivity.this, msg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }


    /**
     * Same flow as LoadExamTask, but it submits a parameter string and on success advances to the
     * next question.
     */
    public class SubmitExamTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(ExamSubjectActivity.this);
                loadingDialog.setTitle("提示");
                loadingDialog.setMessage("正在加载中，请稍后......");
            }
            loadingDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {

            // The first execute argument must be a String; any other type fails this cast in the
            // background thread.
            String strParams = (String) params[defaultIndex];
            String response = Networking.signedGetWithParams(
                    ExamSubjectActivity.this,
                    "/exam/submitExam.php",
                    strParams);

            Log.i("jwjp",response);

            JsonObject json = null;
            try {
                json = new Gson().fromJson(response, JsonObject.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return json;
        }

        @Override
        public void onPostExecute(Object jObj) {

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            JsonObject result = (JsonObject) jObj;
            if (result == null) {
                Toast.makeText(
                        ExamSubjectActivity.this,
                        "[EXA8676]数据异常，请重试～",
                        Toast.LENGTH_SHORT)
                        .show();
            }
            JsonObject jsonData = null;
            int code;
            String msg;
            try {
                code = result.get("code").getAsInt();
                if(code==0){
                    jsonData = result.get("data").getAsJsonObject();
                }
                msg = result.get("msg").getAsString();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            switch (code) {
                case 0:
                    JsonArray examRewardList = jsonData.get("examReward").getAsJsonArray();
                    // The reward popup is shown and the next question is bound right away behind
                    // it; the confirm button only closes the popup.
                    PropGetPopup contentPopup = new PropGetPopup(ExamSubjectActivity.this);
                    contentPopup.showProps(examRewardList);
                    contentPopup.confirmButton.setText("下一题");
                    PopupCloseClickListener closeConfirmButtonListener = new PopupCloseClickListener(contentPopup);
                    contentPopup.confirmButton.setOnClickListener(closeConfirmButtonListener);
                    contentPopup.showWithLayout(R.layout.activity_examsubject);

                    JsonObject userNextExamCoverData = jsonData.get("userNextExamCoverData").getAsJsonObject();
                    JsonObject userNextExamSubjectData = jsonData.get("userNextExamSubjectData").getAsJsonObject();
                    // The card data key here is userExamCard, not the userExamCardData used by
                    // LoadExamTask.
                    JsonObject userExamCardData = jsonData.get("userExamCard").getAsJsonObject();
                    showExam(ExamSubjectActivity.this,userNextExamCoverData,userNextExamSubjectData,userExamCardData);

                    break;
                case 22:
                    LoginManager.logoutAndRedirect(ExamSubjectActivity.this,ExamSubjectActivity.this);
                    break;
                default:
                    Toast.makeText(ExamSubjectActivity.this, msg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }








}
