/*
 * A character's shaping mode and its isolated, initial, medial and final glyphs.
 */
package app.ui;

class CharMapping
{
  char character;
  int mode;
  CharInfo isolatedForm;
  CharInfo initialForm;
  CharInfo medialForm;
  CharInfo finalForm;
}
