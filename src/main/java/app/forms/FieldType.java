package app.forms;

/**
 * The kind of one form or poll field.
 */
public enum FieldType {
    TEXT, EMAIL, PHONE, TEXT_AREA, FILE, RADIO, CHECK_BOX, DATE, TIME, POOL_SINGLE, POOL_MULTI, GDPR, SUBMIT, PARAGRAPH, IMG
}
