/*
 * Gives ShortcutBaseT the alias T; its public no-argument constructor only calls the superclass
 * constructor.
 */
package com.garraria.shorts;

import com.garraria.ShortcutBaseT;

public
class T
extends ShortcutBaseT
{

  public T()
  {
    super();
  }

}
