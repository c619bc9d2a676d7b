package ru.fensazo.android.api.object;

import java.util.List;

import ru.fensazo.android.api.SharedPreferencesAPI;

/**
 * Ответ от сервера видного к информации о категориях, которые
 * пользователю интересны либо не интересны
 */
public class InterestingCategoriesResponse extends FensazoResponse {

    public List<Integer> response;

    public static InterestingCategoriesResponse instance;

    /**
     * Serves the cached instance first, and only otherwise reads the "interesting_categories"
     * preference.
     */
    public static InterestingCategoriesResponse getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = SharedPreferencesAPI.getObject(
                "interesting_categories", InterestingCategoriesResponse.class
        );
        return instance;
    }

    /**
     * The order matters. A null response or an empty category table returns early and leaves both
     * the cached instance and the stored value as they were. Otherwise every category's selected
     * flag is rewritten from scratch, so ids missing from the response are cleared. The response
     * is persisted only after that.
     */
    public static void save(InterestingCategoriesResponse response) {
        final List<CategoryObject> categories = CategoriesResponse.getInstance().getItems();
        if (response.response == null) { // если не передали интересных категорий
            return; // ничего не делаем, старые данные не трогаем
        }
        if (categories.isEmpty()) {
            return; // не чего делать, пока нет таблицы всех категорий
        }
        instance = response;
        for (CategoryObject category : categories) {
            if (response.response.contains(category.id)) {
                category.selected = true;
                continue;
            }
            category.selected = false;
        }
        SharedPreferencesAPI.putObject("interesting_categories", response);
    }

    public List<Integer> getItems(){
        return response;
    }

}
