package com.EvriTia.BdBuzz.auth;

class ResultListener2 implements d.a.a.a.a_2 {
    final LoginActivity owner;

    ResultListener2(LoginActivity loginActivity) {
        this.owner = loginActivity;
    }

    @Override
    public void a(boolean validated) {
        // The answer needs no further handling.
    }
}
