package at.evterel.br.utils;

import b1.a_2;

/**
 * Declares no members of its own; everything it offers is inherited.
 */
public class GlideApp extends a_2 {
}
