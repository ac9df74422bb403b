/*
 * Replacement of the app's backend: categoryController, the children of a category (the old
 * three-level category screens).
 */
package backend;

final class CategoryController {

    private CategoryController() {
    }

    static void register(Backend backend) {
        backend.on("categoryController/findByParentId", call -> SchemeController.children(backend, call.id(0)));
    }
}
