package com.daldedor.foodiisoft.models;

/**
 * Despite the List suffix, each of the three model fields holds a single object, not a list.
 */
public class MIYWDetailsModel {
    private IngredientsModel ingredientsModelList;
    private ParentDetailsModel parentDetailsModelList;
    /**
     * The parent and child flags have their own setters, apart from the matching objects; nothing
     * here keeps a flag and its object in step.
     */
    private boolean parent;
    private ChildDetailsModel childDetailsModelList;
    private boolean child;

    public IngredientsModel getIngredientsModelList() {
        return ingredientsModelList;
    }

    public void setIngredientsModelList(IngredientsModel ingredientsModelList) {
        this.ingredientsModelList = ingredientsModelList;
    }

    public ParentDetailsModel getParentDetailsModelList() {
        return parentDetailsModelList;
    }

    public void setParentDetailsModelList(ParentDetailsModel parentDetailsModelList) {
        this.parentDetailsModelList = parentDetailsModelList;
    }

    public boolean isParent() {
        return parent;
    }

    public void setParent(boolean parent) {
        this.parent = parent;
    }

    public ChildDetailsModel getChildDetailsModelList() {
        return childDetailsModelList;
    }

    public void setChildDetailsModelList(ChildDetailsModel childDetailsModelList) {
        this.childDetailsModelList = childDetailsModelList;
    }

    public boolean isChild() {
        return child;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    @Override
    public String toString() {
        // Every field after the first starts on a new line through ",\n".
        return "MIYWDetailsModel{" +
                "ingredientsModelList=" + ingredientsModelList +
                ",\n parentDetailsModelList=" + parentDetailsModelList +
                ",\n parent=" + parent +
                ",\n childDetailsModelList=" + childDetailsModelList +
                ",\n child=" + child +
                '}';
    }
}
