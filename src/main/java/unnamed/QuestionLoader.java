/*
 * Reads a random set of at most fifteen questions from the DataHelper database into Question
 * objects, which getQuestions then exposes; until load succeeds, getQuestions returns an empty
 * list.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Picks one game's questions, in random order, from the database DataHelper prepares.
 */
public class QuestionLoader {

    private static final int QUESTIONS_PER_GAME = 15;

    private final Context context;
    private ArrayList<Question> questions = new ArrayList<>();

    public QuestionLoader(Context context) {
        this.context = context;
    }

    public void load() throws IOException {
        ArrayList<Question> loaded = new ArrayList<>();
        SQLiteDatabase db = new DataHelper(context).openDatabase();
        // ORDER BY RANDOM() with LIMIT 15 draws fifteen distinct rows, and a table with fewer rows
        // yields all of them. The cursor columns are read by index in SELECT order, from 0 for the
        // text to 5 for the answer.
        try (Cursor cursor = db.rawQuery("SELECT "
                        + DataHelper.COLUMN_TEXT + ", "
                        + DataHelper.COLUMN_OPTION_A + ", " + DataHelper.COLUMN_OPTION_B + ", "
                        + DataHelper.COLUMN_OPTION_C + ", " + DataHelper.COLUMN_OPTION_D + ", "
                        + DataHelper.COLUMN_ANSWER
                        + " FROM " + DataHelper.TABLE + " ORDER BY RANDOM() LIMIT ?",
                new String[] {String.valueOf(QUESTIONS_PER_GAME)})) {
            while (cursor.moveToNext()) {
                loaded.add(new Question(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5)));
            }
        } finally {
            db.close();
        }
        // The field is replaced only after every row is read and the database is closed, so a
        // failed load keeps the earlier list.
        questions = loaded;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }
}
