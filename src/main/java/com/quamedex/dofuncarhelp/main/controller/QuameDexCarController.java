/*
 * Declares an empty class with no fields or methods.
 */
package com.quamedex.dofuncarhelp.main.controller;

public class QuameDexCarController {

}
