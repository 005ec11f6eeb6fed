/*
 * Turns the bundled question bank into a SQLite table and hands out open connections to it.
 * prepare opens and closes the database once, so any creation or upgrade happens up front.
 * QuestionLoader then calls openDatabase and reads with the table and column constants declared
 * here. The private OpenHelper creates the table and streams the asset into it through one
 * compiled insert, and rebuilds everything on upgrade.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the app's SQLite question database in step with the question bank in the assets.
 * The bank, questions.txt, is UTF-8 text with one question per line: the question, four options
 * and the number (1 to 4) of the right option, separated by tabs. Blank lines are skipped.
 * Raising DATABASE_VERSION makes the next start drop the table and load the bank again.
 */
public class DataHelper {

    static final String DATABASE_NAME = "questions.db";
    static final int DATABASE_VERSION = 1;
    static final String ASSET_NAME = "questions.txt";

    static final String TABLE = "questions";
    static final String COLUMN_TEXT = "text";
    static final String COLUMN_OPTION_A = "option_a";
    static final String COLUMN_OPTION_B = "option_b";
    static final String COLUMN_OPTION_C = "option_c";
    static final String COLUMN_OPTION_D = "option_d";
    static final String COLUMN_ANSWER = "answer";

    private final Context context;

    public DataHelper(Context context) {
        // Holding the application context keeps the helper from keeping an activity past its life;
        // the given context is used only when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /** Creates the database, or brings it up to date, from the bundled question bank. */
    public void prepare() throws IOException {
        openDatabase().close();
    }

    /**
     * Opens the database, creating or upgrading it first when needed. The caller closes it.
     * A failure to read the bank rolls the creation back, so the next open tries again.
     */
    SQLiteDatabase openDatabase() throws IOException {
        try {
            // getWritableDatabase runs onCreate when no database exists and onUpgrade when its
            // stored version is below DATABASE_VERSION, both before it returns.
            return new OpenHelper(context).getWritableDatabase();
        } catch (UncheckedIOException e) {
            // getCause of an UncheckedIOException is typed IOException, so the original checked
            // exception reaches the caller unchanged.
            throw e.getCause();
        }
    }

    private static final class OpenHelper extends SQLiteOpenHelper {

        private final Context context;

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column but _id is NOT NULL text, so the answer is kept as the option number in
            // text form, e.g. "2".
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TEXT + " TEXT NOT NULL, "
                    + COLUMN_OPTION_A + " TEXT NOT NULL, "
                    + COLUMN_OPTION_B + " TEXT NOT NULL, "
                    + COLUMN_OPTION_C + " TEXT NOT NULL, "
                    + COLUMN_OPTION_D + " TEXT NOT NULL, "
                    + COLUMN_ANSWER + " TEXT NOT NULL)");
            try {
                loadBank(db);
            } catch (IOException e) {
                // SQLiteOpenHelper callbacks cannot throw checked exceptions; openDatabase unwraps.
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping rather than migrating means any version raise replaces the whole bank,
            // whatever the old version was.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }

        private void loadBank(SQLiteDatabase db) throws IOException {
            // One statement is compiled for the whole load and rebound for each line.
            SQLiteStatement insert = db.compileStatement("INSERT INTO " + TABLE + " ("
                    + COLUMN_TEXT + ", " + COLUMN_OPTION_A + ", " + COLUMN_OPTION_B + ", "
                    + COLUMN_OPTION_C + ", " + COLUMN_OPTION_D + ", " + COLUMN_ANSWER
                    + ") VALUES (?, ?, ?, ?, ?, ?)");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(ASSET_NAME), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    // A line of six tab-separated fields (question, the four options and e.g. "2")
                    // binds to parameters 1 to 6 in column order; trim strips spaces around each
                    // field.
                    String[] fields = line.split("\t");
                    for (int i = 0; i < fields.length; i++) {
                        insert.bindString(i + 1, fields[i].trim());
                    }
                    insert.executeInsert();
                }
            } finally {
                // Closed in finally, so a read failure midway still releases the statement before
                // the exception leaves onCreate.
                insert.close();
            }
        }
    }
}
