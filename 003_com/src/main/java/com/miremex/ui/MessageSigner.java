/*
 * Signs a message on the dongle: execute verifies the PIN, then sends the session id followed by
 * the message with the sign command and stores the raw reply, which getSignature returns (null
 * before execute).
 */
package com.miremex.ui;

public class MessageSigner extends DongleCommand {
  private byte[] signature;

  private byte[] message;

  private String pinArgument = new EncodedString(new long[]{-8088052648201349812L, 8703673456503561544L}).toString();

  public MessageSigner(byte[] message) {
    this.message = message;
  }

  @Override
  public void execute(SenseLockDongle dongle) throws DongleException {
    dongle.verifyUserPin(pinArgument);
    signature = dongle.executeFile(CommandCode.SIGN, concat(sessionId, message));
  }

  public byte[] getSignature() {
    return signature;
  }

  @Override
  public String describe() {
    return "Message signing";
  }

}
