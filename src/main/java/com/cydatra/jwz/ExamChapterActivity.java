/*
 * Shows the exam chapter list and the user's exam card count. onCreate binds the views, wires the
 * maze link to ExamToMazeClickListener and builds a loading dialog. Every onStart runs
 * ExamCoverLoadTask, which fetches the cover list with a signed GET, parses it with Gson, and on
 * the UI thread fills the list adapter and the count.
 */
package com.cydatra.jwz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.handlers.ExamToMazeClickListener;
import app.adapter.ChapterListAdapter;
import app.helper.LoginManager;
import app.helper.Networking;

public class ExamChapterActivity extends Activity {
    public TextView propCountView;
    public ListView chapterListView;
    public ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_examchapter);
        ImageView examCardIcon = findViewById(R.id.propExamCardIcon);
        this.propCountView = findViewById(R.id.propExamCardCount);
        this.chapterListView = findViewById(R.id.examChapterCoverListView);
        ((TextView)findViewById(R.id.maze)).setOnClickListener(new ExamToMazeClickListener(this));
        this.loadingDialog = new ProgressDialog(this);
        this.loadingDialog.setTitle("提示");
        this.loadingDialog.setMessage("正在加载中，请稍后......");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so returning to the screen refreshes both the chapters and the
        // count.
        new ExamChapterActivity.ExamCoverLoadTask().execute(new String[0]);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class ExamCoverLoadTask extends AsyncTask {

        @Override
        public void onPreExecute() {

        }

        /**
         * Any parse exception becomes a null result.
         */
        @Override
        public Object doInBackground(Object[] params) {
            String[] sent = (String[]) params;
            String response = Networking.signedGet(ExamChapterActivity.this, "/exam/getExamCoverList.php");

            Log.i("jwjp", response);
            Gson gson = new Gson();
            JsonObject resp;
            try {
                resp = gson.fromJson(response, JsonObject.class);
            } catch (Exception e) {
                e.printStackTrace();
                resp = null;
            }

            return resp;
        }

        @Override
        public void onPostExecute(Object result) {
            JsonObject resp = (JsonObject)result;
            // The dialog is dismissed only when it is showing.
            if(ExamChapterActivity.this.loadingDialog != null && ExamChapterActivity.this.loadingDialog.isShowing()) {
                ExamChapterActivity.this.loadingDialog.dismiss();
            }

            // A null result shows the toast, then reading code below throws into the catch, and
            // the method returns.
            if(resp == null) {
                Toast.makeText(ExamChapterActivity.this, "[PSA32221]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            }

            int code;
            try {
                code = resp.get("code").getAsInt();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            };
            switch(code) {
                case 0:
                    JsonArray coverList = resp.get("data").getAsJsonObject().get("examChapterCoverList").getAsJsonArray();
                    // A new ChapterListAdapter replaces the previous one on each load.
                    ChapterListAdapter adapter = new ChapterListAdapter(ExamChapterActivity.this,coverList);
                    ExamChapterActivity.this.chapterListView.setAdapter(adapter);
                    // examCardData must carry id, name, icon and count, but only count is
                    // displayed.
                    JsonObject examCardInfo = resp.get("data").getAsJsonObject().get("examCardData").getAsJsonObject();
                    String examCardId = examCardInfo.get("id").getAsString();
                    String examCardName = examCardInfo.get("name").getAsString();
                    String examCardIcon = examCardInfo.get("icon").getAsString();
                    int examCardCount = examCardInfo.get("count").getAsInt();
                    ExamChapterActivity.this.propCountView.setText(examCardCount + "");
                    break;
                // Code 22 ends the session and redirects; any other code is dropped without a
                // message.
                case 22:
                    LoginManager.logoutAndRedirect(ExamChapterActivity.this, ExamChapterActivity.this);
                    break;
                default:
            }
        }
    }

}
