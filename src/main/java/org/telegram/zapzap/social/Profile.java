/*
 * Empty public class that declares no fields, constructors or methods of its own.
 */
package org.telegram.zapzap.social;

public class Profile {
}
