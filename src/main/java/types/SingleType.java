package types;

/**
 * The kind of a single post: a form, a poll, a team member or anything else.
 */
public enum SingleType {
    FORM, POLL, TEAM, OTHER
}
