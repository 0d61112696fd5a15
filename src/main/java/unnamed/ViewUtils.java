package unnamed;

import android.view.View;

public class ViewUtils {

    /**
     * Every view must be non-null. GONE also removes the view from layout.
     */
    public static void hideViews(View... viewsToHide){
        for (int i=0;i<viewsToHide.length;i++){
            viewsToHide[i].setVisibility(View.GONE);
        }
    }

    /**
     * Compares the first one to four of year, month, day and hour with the given numbers, in order. Any
     * other count, including none, returns false.
     */
    public static boolean matchesValues(DateFields dateFields, int... numbers) {
        switch (numbers.length){
            case 1:
                return dateFields.year == numbers[0];
            case 2:
                return dateFields.year == numbers[0]
                        && dateFields.month == numbers[1];
            case 3:
                return dateFields.year == numbers[0]
                        && dateFields.month == numbers[1]
                        && dateFields.day == numbers[2];
            case 4:
                return dateFields.year == numbers[0]
                        && dateFields.month == numbers[1]
                        && dateFields.day == numbers[2]
                        && dateFields.hour == numbers[3];
        }
        return false;
    }
}
