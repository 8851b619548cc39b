/*
 * Contract for a login back end: login turns an AuthInfo into a Session, and the other calls act
 * on that Session or an untyped object. Each call also takes the CommandResultController that
 * carries cancel and error state.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import com.zendavel.common.qtshttpapi.CommandResultController;

public interface AuthenticationAPI {
    public Session login(AuthInfo authInfo, CommandResultController cmdResultController);
    public boolean logout(Session session, CommandResultController cmdResultController);
    public boolean verify(Session session, CommandResultController cmdResultController);
    public int getQsyncSid(Session session, CommandResultController cmdResultController);
    public boolean validateStationStatus(Session session, CommandResultController cmdResultController);
    public boolean enableStation(Object object, CommandResultController cmdResultController);
    public boolean enableWebServer(Object object, CommandResultController cmdResultController);
}
