/*
 * Serializable holder for an exam's ID and name, which can be carried in an Intent extra or a
 * Bundle. The constructor keeps only two of its parameters.
 */
package app.exam.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class ExamInfo implements Serializable {
    public String examId;
    public String examName;

    /**
     * Only examId is stored, and examName takes the strReward argument; every other parameter, the
     * JsonObject included, is ignored.
     */
    public ExamInfo(JsonObject obj1,
                    String examId,
                    String examName,
                    String bannerURL,
                    String examEntranceImageUrl,
                    String examCoverImageUrl,
                    String strReward,
                    String strBeginAtTime,
                    String strEndAtTime,
                    int joinCount) {
        this.examId = examId;
        this.examName = strReward;
    }
}
