package com.gartabex.freenote.control;

/** Checks the value entered in an EditDialog: 0 accepts it, else the id of the message to show. */
public interface ValueChecker {
	int validate(String text);
}
