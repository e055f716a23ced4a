package unnamed;

import com.dallezo.traveller.model.Category;

import rx.Observable;

/**
 * The trip categories to browse destinations by.
 */
public class CategoryRequest extends ApiRequest<Category.CategoryResponse> {

    @Override
    protected Observable<Category.CategoryResponse> createObservable() {
        return getService().getCategories();
    }
}
