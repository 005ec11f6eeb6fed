/*
 * Immutable value holding one question's text, its four option texts and the right option's
 * number, as QuestionLoader builds it from each database row.
 */
package unnamed;

/**
 * One quiz question with four options. The answer is the number of the right option, "1" to "4".
 */
public class Question {

    private final String text;
    private final String optionA;
    private final String optionB;
    private final String optionC;
    private final String optionD;
    /**
     * Kept as text to match the database column; callers parse it and subtract one for a 0-based
     * option index, e.g. "3" gives 2, optionC.
     */
    private final String answer;

    public Question(String text, String optionA, String optionB, String optionC, String optionD,
            String answer) {
        this.text = text;
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;
        this.optionD = optionD;
        this.answer = answer;
    }

    public String getText() {
        return text;
    }

    public String getOptionA() {
        return optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public String getAnswer() {
        return answer;
    }
}
