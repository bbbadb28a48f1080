// The app's Parse backend on this machine: the real parse-server (npm) on PostgreSQL, mounted where the
// app's parse_server_url setting points, serving the sample stories' media under /media. On start it seeds
// class "Test" from sample-stories.json when the class is empty.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');

const PORT = Number(process.env.PORT || 1337);
const MOUNT = '/parse/voaenglish';
const SERVER_URL = `http://127.0.0.1:${PORT}${MOUNT}`;
const APP_ID = process.env.APP_ID || 'voaenglish';
const MASTER_KEY = process.env.MASTER_KEY || 'voaenglishMasterKey';

async function seed() {
  const headers = { 'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY, 'Content-Type': 'application/json' };
  const count = await fetch(`${SERVER_URL}/classes/Test?count=1&limit=0`, { headers }).then((r) => r.json());
  if (count.count > 0) return;
  const stories = require('./sample-stories.json');
  for (const story of stories) {
    const res = await fetch(`${SERVER_URL}/classes/Test`, { method: 'POST', headers, body: JSON.stringify(story) });
    if (!res.ok) throw new Error(`seeding failed: ${res.status} ${await res.text()}`);
  }
  console.log(`seeded ${stories.length} stories`);
}

(async () => {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/voaenglish',
    appId: APP_ID,
    clientKey: process.env.CLIENT_KEY || 'voaenglishClientKey',
    masterKey: MASTER_KEY,
    masterKeyIps: ['127.0.0.1', '::1'],
    serverURL: SERVER_URL,
    allowClientClassCreation: false,
    logLevel: process.env.LOG_LEVEL || 'error',
  });
  await server.start();
  const app = express();
  app.use(MOUNT, server.app);
  app.use('/media', express.static(path.join(__dirname, 'media')));
  app.listen(PORT, '127.0.0.1', () => {
    console.log(`parse-server up on ${SERVER_URL}`);
    seed().catch((e) => { console.error(e); process.exit(1); });
  });
})().catch((e) => { console.error('START FAILED', e); process.exit(1); });
