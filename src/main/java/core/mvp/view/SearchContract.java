/*
 * Splits search into four roles. A model keeps history, fetches suggestions for a keyword and
 * holds a two-dimensional grid of recommendations. A result view is notified by the model. A
 * presenter runs searches, updates suggestions and edits history. A view shows history,
 * suggestions, recommendations and an ad.
 */
package core.mvp.view;

import core.mvp.ContextProvider;
import core.data.SearchRecommendation;
import core.data.base.VSCommonItem;

import java.util.List;

public interface SearchContract {

    interface Model extends core.mvp.Model<ResultView> {

        void resetGuess();

        void addHistory(String keyword);

        List<String> getHistory();

        void clearHistory();

        /**
         * Returns nothing. Suggestions are reported through ResultView.showSuggestions, which
         * carries the keyword with the list.
         */
        void requestSuggestions(String keyword);

        SearchRecommendation[][] getRecommendations();

        void removeHistory(String keyword);
    }

    interface Presenter extends core.mvp.Presenter<View> {

        void search(CharSequence hint);

        void removeHistory(String text);

        void updateSuggestions(String keyword);

        void changeRecommendations();

        void clearHistory();
    }

    interface ResultView extends ContextProvider {

        void showHistory();

        void showSuggestions(String keyword, List<VSCommonItem> list);
    }

    interface View extends ContextProvider {

        void showAd();

        void dismissSuggestions();

        void showHistory(List<String> history);


        void showRecommendations(SearchRecommendation[][] recommendations);

        void showSuggestions(String newText, List<VSCommonItem> suggestions);

    }
}
