package com.galdeto.bbyclient.parentssay;

/**
 * One reply to a message: who wrote it (name, head image, xjflag), when, and the text; the same
 * fields as an entrustment's detail row.
 */
public class HfEntity extends TeacherDatilsEntity {
}
