package com.mitezo.entity;

/**
 * 有些数据需要选择，把选中的数据的限制写在这里
 * 这里写的是显示的该值的时候写哪个成员。实际应用当中，可能不能写到这个字段
 */
public class ChoiceBase {
    /**
     * Text shown when choosing; each subclass fills it in its init.
     */
    public String item;

    /**
     * Fills item from the subclass's own fields, once they are set.
     */
    public void init() {
    }
}
