package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.util.Base64;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;

import com.applandeo.materialcalendarview.CalendarView;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Each instance serves as several functional interfaces at once, and opcode alone selects which
 * branch of a shared method runs, so one opcode value is only meaningful for the interface it was
 * created for.
 */
final class MultiAdapterInternals implements Interpolator, Mapper, Transform, ShapeAppearanceModel.CornerSizeUnaryOperator, TextInputLayout.LengthCounter, Converter {
    public final int opcode;

    public MultiAdapterInternals(int i) {
        this.opcode = i;
    }

    @Override
    public float getInterpolation(float f) {
        // Opcodes 0 to 5 pick a specific curve; any other value falls through to the default curve
        // rather than failing.
        switch (this.opcode) {
            case 0:
                return Transition.a(f);
            case 1:
                return Transition.h(f);
            case 2:
                return Transition.f(f);
            case 3:
                return Transition.e(f);
            case 4:
                return Transition.c(f);
            case 5:
                return Transition.g(f);
            default:
                return Transition.b(f);
        }
    }

    @Override
    public CornerSize apply(CornerSize cornerSize) {
        return MaskableFrameLayout.a(cornerSize);
    }

    @Override
    public Object apply(Object obj) {
        // Opcodes 14 and 15 and any unlisted value reach the default branch, which expects a
        // Cursor, so a wrong opcode surfaces as a ClassCastException.
        switch (this.opcode) {
            case 7:
                return ((CalendarDay) obj).calendar;
            case 8: {
                Calendar calendar = (Calendar) obj;
                int m = CalendarView.m;
                return calendar;
            }
            case 9:
                return ((CalendarDay) obj).calendar;
            case 10: {
                Calendar calendar = (Calendar) obj;
                // Normalizes the passed Calendar in place and returns that same object, so callers
                // see their argument modified.
                DrawableUtils.normalizeCalendar(calendar);
                return calendar;
            }
            case 11: {
                Calendar calendar = (Calendar) obj;
                DrawableUtils.normalizeCalendar(calendar);
                return new CalendarDay(calendar);
            }
            case 12: {
                Calendar calendar = (Calendar) obj;
                DrawableUtils.normalizeCalendar(calendar);
                return calendar;
            }
            case 13:
                return ((Calendar) obj).getTimeInMillis();
            case 16: {
                Throwable e = (Throwable) obj;
                EventEncoding encoding = EventStore.DEFAULT_ENCODING;
                // Always throws; the declared return type is never produced on this path.
                throw new SyncException("Timed out while trying to acquire the lock.", e);
            }
            case 17: {
                Throwable e = (Throwable) obj;
                EventEncoding encoding = EventStore.DEFAULT_ENCODING;
                throw new SyncException("Timed out while trying to open db.", e);
            }
            case 18: {
                SQLiteDatabase database = (SQLiteDatabase) obj;
                EventEncoding encoding = EventStore.DEFAULT_ENCODING;
                // The empty argument array matches the query having no placeholders; row mapping
                // is delegated to opcode 20, whose column indexes follow this SELECT order.
                return (List) EventStore.tryWithCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        new String[0]), new MultiAdapterInternals(20));
            }
            case 19: {
                Cursor cursor = (Cursor) obj;
                EventEncoding encoding = EventStore.DEFAULT_ENCODING;
                // An empty result maps to 0 rather than null, unlike opcode 22.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : Long.valueOf(0L);
            }
            case 20: {
                Cursor cursor = (Cursor) obj;
                EventEncoding encoding = EventStore.DEFAULT_ENCODING;
                ArrayList list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    TransportInfoBuilder builder = TransportInfo.builder();
                    builder.setBackendName(cursor.getString(1));
                    builder.setPriority(PriorityMap.fromValue(cursor.getInt(2)));
                    String extras = cursor.getString(3);
                    // A null extras column stays null instead of becoming an empty array; stored
                    // text is decoded with Base64 default flags.
                    builder.extras = extras == null ? null : Base64.decode(extras, 0);
                    list.add(builder.build());
                }
                return list;
            }
            case 21:
                return ((Cursor) obj).moveToNext();
            case 22: {
                Cursor cursor = (Cursor) obj;
                EventEncoding encoding = EventStore.DEFAULT_ENCODING;
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
            }
            case 23: {
                Cursor cursor = (Cursor) obj;
                EventEncoding encoding = EventStore.DEFAULT_ENCODING;
                // Tests only whether the cursor has rows and does not move it.
                return cursor.getCount() > 0;
            }
            default: {
                // Concatenates the first column's blobs of all rows into one array
                Cursor cursor = (Cursor) obj;
                EventEncoding encoding = EventStore.DEFAULT_ENCODING;
                ArrayList list = new ArrayList<>();
                int total = 0;
                // Collecting the blobs first gives the exact total size, so the result is
                // allocated once; for example, blobs of 3 and 5 bytes give an 8-byte array with
                // the second copied at offset 3.
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    list.add(blob);
                    total += blob.length;
                }
                byte[] result = new byte[total];
                int offset = 0;
                for (int i = 0; i < list.size(); i++) {
                    byte[] chunk = (byte[]) list.get(i);
                    System.arraycopy(chunk, 0, result, offset, chunk.length);
                    offset += chunk.length;
                }
                return result;
            }
        }
    }

    @Override // com.google.android.material.textfield.TextInputLayout.LengthCounter
    public int countLength(Editable editable) {
        return TextInputLayout.b(editable);
    }
}
