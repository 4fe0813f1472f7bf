/*
 * Declares ThankYouActivityViewModel with no members, constructor parameters or base class.
 */
package edu.duke.giving_to_duke.ui.thanks

class ThankYouActivityViewModel
