/*
 * Declares an empty controller class with no state or behavior.
 */
package com.quamedex.dofuncarhelp.main.controller

class NewCardFreeContolCenter {
}
