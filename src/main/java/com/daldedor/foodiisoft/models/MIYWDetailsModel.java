/*
 * Bundles one IngredientsModel, one ParentDetailsModel and one ChildDetailsModel with two boolean
 * flags, all set through setters on a default-constructed instance. The flags are stored apart
 * from the models: nothing here sets parent or child when a model is assigned, so callers must
 * keep them in step themselves.
 */
package com.daldedor.foodiisoft.models;

public class MIYWDetailsModel {
    private IngredientsModel ingredientsModel;
    private ParentDetailsModel parentDetailsModel;
    /**
     * Stays false until setParent is called, even if parentDetailsModel has already been set.
     */
    private boolean parent;
    private ChildDetailsModel childDetailsModel;
    private boolean child;

    public IngredientsModel getIngredientsModel() {
        return ingredientsModel;
    }

    public void setIngredientsModel(IngredientsModel ingredientsModel) {
        this.ingredientsModel = ingredientsModel;
    }

    public ParentDetailsModel getParentDetailsModel() {
        return parentDetailsModel;
    }

    public void setParentDetailsModel(ParentDetailsModel parentDetailsModel) {
        this.parentDetailsModel = parentDetailsModel;
    }

    public boolean isParent() {
        return parent;
    }

    public void setParent(boolean parent) {
        this.parent = parent;
    }

    public ChildDetailsModel getChildDetailsModel() {
        return childDetailsModel;
    }

    public void setChildDetailsModel(ChildDetailsModel childDetailsModel) {
        this.childDetailsModel = childDetailsModel;
    }

    public boolean isChild() {
        return child;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    @Override
    public String toString() {
        // Each field after the first starts on a new line because of the ",\n " separators, and
        // nested models print through their own toString.
        return "MIYWDetailsModel{" +
                "ingredientsModel=" + ingredientsModel +
                ",\n parentDetailsModel=" + parentDetailsModel +
                ",\n parent=" + parent +
                ",\n childDetailsModel=" + childDetailsModel +
                ",\n child=" + child +
                '}';
    }
}
