/*
 * Declares a package-private class with no fields, methods or explicit constructors.
 */
package cn.mellator.user.reponse;

class ResponseConverter {
    
}
